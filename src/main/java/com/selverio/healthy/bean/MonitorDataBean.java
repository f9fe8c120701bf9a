package com.selverio.healthy.bean;

import java.io.Serializable;

public class MonitorDataBean implements Serializable,
		Comparable<MonitorDataBean> {
	/**
	 * Fixed so serialized instances stay readable after the class changes; altering it breaks
	 * deserializing stored beans.
	 */
	private static final long serialVersionUID = 1046867980469709701L;
	
	
	public String speekContent;	//string	语音内容
	/**
	 * dataTime is the only field compareTo uses, so sorting ignores date and the year-to-second
	 * fields.
	 */
	public long dataTime;
	
	public String id;			//测量Id
	public String title;		//string	标题
	public long ecn;			//number	设备测量编号
	public String date;			//string	测量时间 string
	public String value;
 	
 	
	public String systolic;		//高压/收缩压
	public String diastolic;		//低压/舒张压
	public String pulse;		//脉搏数
	public String xueyang;		//血氧数
	public String bg;			//血糖数
	public String tizhong;		//体重数
	public String tiwen;		//体温数
	
	public String creater;
	public String created;
	public String modifier;
	public String modified;
	public int status;
	public String desc;
	public int category;
	
	public int hour;			//设备 实测小时数
	public int minute;			//设备 实测分钟数 
	public int second;			//设备 实测秒数
	public int day;				//设备 实测天数
	public int month;			//设备 实测月数
	public int year;			//设备 实测年份
	public int meter_type;		//板端 判断测量数据类型
	public int bg_type;			//板端 数据测量类型
	
	public String state;		//设备 状态
	public Devices deivce;			//设备 设备信息
	
	public String upper;		//参考值上限
	public String lower;
	
	public String upper2;		//参考值上限
	public String lower2;
	
	public String upper3;		//参考值上限
	public String lower3;
	
	public String postprandialXT;
	public String fastingXT;
	
	public String bodytype;				//体型
	
	public String operator;
	
	public String BMI;			//定量体脂秤数据的;体质指数
	public String fat;			//脂肪含量
	public String BMR;			//基础代谢 
	
	
	public String avgheartrate;			//定量体脂秤数据 ，平均心率
	
	
	public int source;			//数据来源 	1手工录入 2 设备测量  3手机测量
	
	/**
	 * Codes "1" to "5" name body types; null or any other code falls back to "标准".
	 */
	public String getBodytypeStr(){
		if("1".equals(bodytype))
			return "消瘦";
		else if("2".equals(bodytype))
			return "标准";
		else if("3".equals(bodytype))
			return "隐藏性肥胖";
		else if("4".equals(bodytype))
			return "健壮";
		else if("5".equals(bodytype))
			return "肥胖";
		else 
			return "标准";
	}
	
	/**
	 * An unset source is 0, which yields "未知来源0".
	 */
	public String getSource(){
		if(source==1)
			return "手动记录";
		if(source==2)
			return "设备测量";
		if(source==3)
			return "手机测量";
		return "未知来源"+source;
	}

	/**
	 * Orders ascending by dataTime. It compares rather than subtracts, so large long gaps cannot
	 * overflow.
	 */
	@Override
	public int compareTo(MonitorDataBean another) {
		if(dataTime>another.dataTime) return 1;
		else if(dataTime<another.dataTime) return -1;
		return 0;
	}
	
}
