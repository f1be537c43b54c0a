// Stand-in for the Umeng feedback SDK (not served by any registry): its feedback page as a plain dialog
// that sends the user's text to the feedback server named by the system property umeng.stub.feedback.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class l {
	private final Context context;

	public l(Context context) {
		this.context = context;
	}

	/** Opens the feedback page: the user writes a text and sends it; an empty text is not sent. */
	public void f() {
		final EditText text = new EditText(context);
		text.setHint("请输入您的意见和建议");
		text.setMinLines(4);
		final AlertDialog page = new AlertDialog.Builder(context).setTitle("意见反馈").setView(text)
				.setPositiveButton("发送", null).setNegativeButton("取消", null).show();
		page.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = text.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread() {
					@Override
					public void run() {
						send(content);
					}
				}.start();
				page.dismiss();
			}
		});
	}

	/** Posts the text as the form field content, Base64-encoded. */
	private static void send(String content) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("umeng.stub.feedback", "")).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(("content=" + URLEncoder.encode(Base64.encodeToString(content.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8")).getBytes("UTF-8"));
			out.close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
