// Stand-in for the Domob app wall SDK (not served by any registry): one wall entry.
package cn.domob.wall.core.bean;

public class AdInfo {
}
