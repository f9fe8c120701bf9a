package com.selverio.android.common.util;

import android.content.Context;

import com.selverio.healthy.bean.ExtraItemBean;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.UpdateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the health kit keeps for the running app: the current member (UpdateBean) and the others,
 * the platform's item types (looked up by title or sn), the news lists of the blood-sugar and
 * blood-pressure charts, and the extra-step and extra-store switches.
 */
public class AppCache {

    private static final AppCache INSTANCE = new AppCache();

    private UpdateBean updateBean;
    private String dataId;
    private ArrayList<UpdateBean> memberList;
    private List<ItemTypeBean> itemTypeList;
    private ArrayList<ExtraItemBean> sugarNews;
    private ArrayList<ExtraItemBean> bloodrNews;
    private boolean extraStep;
    private boolean extraStore;

    public static AppCache getInstance() {
        return INSTANCE;
    }

    public UpdateBean getUpdateBean() {
        return updateBean;
    }

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    /** The health data id of the member being opened ("" when it has none). */
    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public ArrayList<UpdateBean> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<UpdateBean> memberList) {
        this.memberList = memberList;
    }

    public List<ItemTypeBean> getItemTypeList() {
        return itemTypeList;
    }

    public void setItemTypeList(List<ItemTypeBean> itemTypeList) {
        this.itemTypeList = itemTypeList;
    }

    /** The item type with this title, or null while the types are not loaded or none matches. */
    public ItemTypeBean getItemTypeByTitle(Context context, String title) {
        if (itemTypeList != null && title != null) {
            for (ItemTypeBean type : itemTypeList) {
                if (title.equals(type.title)) {
                    return type;
                }
            }
        }
        return null;
    }

    /** The item type with this sn, or null while the types are not loaded or none matches. */
    public ItemTypeBean getItemTypeBySn(Context context, String sn) {
        if (itemTypeList != null && sn != null) {
            for (ItemTypeBean type : itemTypeList) {
                if (sn.equals(type.sn)) {
                    return type;
                }
            }
        }
        return null;
    }

    /** The sn of the item type with this title, or "" when there is none. */
    public String getSnByTitle(Context context, String title) {
        ItemTypeBean type = getItemTypeByTitle(context, title);
        return type == null || type.sn == null ? "" : type.sn;
    }

    public ArrayList<ExtraItemBean> getSugarNews() {
        return sugarNews;
    }

    public void setSugarNews(ArrayList<ExtraItemBean> sugarNews) {
        this.sugarNews = sugarNews;
    }

    public ArrayList<ExtraItemBean> getBloodrNews() {
        return bloodrNews;
    }

    public void setBloodrNews(ArrayList<ExtraItemBean> bloodrNews) {
        this.bloodrNews = bloodrNews;
    }

    public boolean isExtraStep() {
        return extraStep;
    }

    public void markExtraStep() {
        extraStep = true;
    }

    public boolean isExtraStore() {
        return extraStore;
    }

    public void markExtraStore() {
        extraStore = true;
    }
}
