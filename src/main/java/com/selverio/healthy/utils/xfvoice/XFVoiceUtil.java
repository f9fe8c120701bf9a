/*
 * Wraps one speech synthesizer and one speech recognizer, both created from the same context.
 * speekText reads text aloud. listen streams recognized text into an optional TextView and hands
 * the final text to a callback. close stops both. getNumberForText is a separate static helper
 * that pulls the first number out of recognized text, trying Arabic digits first and Chinese
 * numerals second.
 */
package com.selverio.healthy.utils.xfvoice;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 讯飞语音：朗读文字、听写（识别出的文字显示在 result 上并交给回调）
 */
public class XFVoiceUtil {

	public interface Callback<T> {
		void OnCallback(T result);
	}

	private final SpeechSynthesizer synthesizer;
	private final SpeechRecognizer recognizer;

	public XFVoiceUtil(Context context) {
		synthesizer = SpeechSynthesizer.createSynthesizer(context);
		recognizer = SpeechRecognizer.createRecognizer(context);
	}

	public void speekText(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		// Stopping first makes new text cut off whatever is still being read instead of queuing
		// behind it; null or empty text returns earlier and leaves the current speech running.
		synthesizer.stopSpeaking();
		synthesizer.startSpeaking(text, null);
	}

	/**
	 * 开始听写：音量以 volume 的透明度表示，识别结果（"text"）写进 result 后交给 callback
	 */
	public void listen(final TextView result, final ImageView volume, final Callback<HashMap<String, String>> callback) {
		recognizer.startListening(new SpeechRecognizer.RecognizerListener() {
			@Override
			public void onVolumeChanged(int level) {
				if (volume != null) {
					// Maps level 0..30 onto alpha 0.3..1.0 and clamps anything above 30: level 15
					// gives 0.3 + 0.7 * 15 / 30 = 0.65.
					volume.setAlpha(0.3f + 0.7f * Math.min(level, 30) / 30f);
				}
			}

			@Override
			public void onResult(String text, boolean isLast) {
				if (result != null) {
					// Every partial result replaces the shown text, so the TextView follows
					// recognition as it goes.
					result.setText(text);
				}
				// Only the last result reaches the callback, as a map whose single key is "text".
				if (isLast && callback != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("text", text);
					callback.OnCallback(map);
				}
			}

			@Override
			public void onError(String error) {
				// Errors only show in the TextView; the callback is not called for them.
				if (result != null) {
					result.setText(error);
				}
			}
		});
	}

	public void close() {
		synthesizer.stopSpeaking();
		recognizer.stopListening();
	}

	private static final String DIGITS = "零一二三四五六七八九";

	/**
	 * 文字中的数：先找阿拉伯数字（如 "高压120" 得 "120"、"4.5"），没有时读中文数字（"一百二十" 得 "120"，"四点五" 得 "4.5"）；都没有时为 ""
	 */
	public static String getNumberForText(String text) {
		if (text == null) {
			return "";
		}
		// Arabic digits win: in "高压120低压80" the first match, "120", is returned.
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
		if (m.find()) {
			return m.group();
		}
		Matcher c = Pattern.compile("[零一二两三四五六七八九十百]+(点[零一二三四五六七八九]+)?").matcher(text);
		if (!c.find()) {
			return "";
		}
		String word = c.group();
		String fraction = "";
		int dot = word.indexOf('点');
		if (dot >= 0) {
			// Each fraction digit is appended as its index in DIGITS, so 四点五 gives fraction "5"
			// and the result "4.5".
			for (char ch : word.substring(dot + 1).toCharArray()) {
				fraction += DIGITS.indexOf(ch);
			}
			word = word.substring(0, dot);
		}
		int total = 0;
		int current = 0;
		// 两 is read as 二, and 十 or 百 with no digit before it counts as one (十五 gives 10 + 5 = 15).
		// 零 only resets current, so 一百零五 gives 100 + 5 = 105.
		for (char ch : word.replace('两', '二').toCharArray()) {
			int d = DIGITS.indexOf(ch);
			if (d >= 0) {
				current = d;
			} else if (ch == '百') {
				total += (current == 0 ? 1 : current) * 100;
				current = 0;
			} else if (ch == '十') {
				total += (current == 0 ? 1 : current) * 10;
				current = 0;
			}
		}
		total += current;
		return fraction.length() > 0 ? total + "." + fraction : String.valueOf(total);
	}
}
