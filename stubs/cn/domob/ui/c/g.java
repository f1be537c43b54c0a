// Stand-in for the Domob app wall SDK (not served by any registry): a plain placeholder wall.
package cn.domob.ui.c;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cn.domob.wall.core.bean.AdInfo;

/** A solid grey page, hidden until showAd(); its data request answers with one placeholder entry. */
public class g extends View {
	/** Entry events. */
	public interface a_2 {
		void a(AdInfo info);

		void b(AdInfo info);
	}

	/** Data events: a(count) ready, a(error, message) failed. */
	public interface b_2 {
		void a(int count);

		void a();

		void a(cn.domob.wall.core.a_2.b_2 error, String message);
	}

	public g(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x88, 0x88, 0x88));
		setVisibility(View.INVISIBLE);
	}

	/** Asks for the wall's entries. */
	public void requestData(b_2 listener) {
		listener.a(1);
	}

	public void showAd() {
		setVisibility(View.VISIBLE);
	}
}
