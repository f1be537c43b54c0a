// Stand-in for the Taobao/Alimama exchange wall SDK (not served by any registry): a slot's data.
package com.taobao.newxp.controller;

public class ExchangeDataService {
	public ExchangeDataService(String slotId) {
	}
}
