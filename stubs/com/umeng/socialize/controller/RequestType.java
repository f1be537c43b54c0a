// Stand-in for the Umeng social SDK (not served by any registry): the service kind.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
