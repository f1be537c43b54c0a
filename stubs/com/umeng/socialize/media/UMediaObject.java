// Stand-in for the Umeng social SDK (not served by any registry): a post's media.
package com.umeng.socialize.media;

public interface UMediaObject {
}
