/*
 * Takes two AdInfo callbacks for a DomobWall and does nothing with either; the stored wall is
 * never read.
 */
package com.soldaren.ringtone.activity;

import cn.domob.wall.core.bean.AdInfo;

class DomobAdEventListener implements cn.domob.ui.c.g.a_2 {
	final DomobWall wall;
	
	DomobAdEventListener(DomobWall wall) {
		this.wall = wall;
	}
	
	@Override
	public void a(final AdInfo info) {
		
	}
	
	@Override
	public void b(final AdInfo info) {
		
	}
	
}
