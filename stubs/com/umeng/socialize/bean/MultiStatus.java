// Stand-in for the Umeng social SDK (not served by any registry): status of a multi-platform post.
package com.umeng.socialize.bean;

public class MultiStatus {
}
