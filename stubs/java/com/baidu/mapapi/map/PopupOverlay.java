// Stand-in for Baidu's old map SDK PopupOverlay (only used as a field type).
package com.baidu.mapapi.map;

public class PopupOverlay {
}
