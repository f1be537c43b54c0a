// Stand-in for the Umeng social SDK (not served by any registry): an SSO handler.
package com.umeng.socialize.c;

import com.umeng.socialize.controller.r;

public class d extends r {
}
