/*
 * Adds nothing to ListView beyond the two-argument constructor that layout inflation needs.
 */
package com.soldaren.ringtone.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带索引的列表：setFastScrollEnabled(true)后按适配器的SectionIndexer显示索引
 */
public class IndexListView extends ListView {
	public IndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
