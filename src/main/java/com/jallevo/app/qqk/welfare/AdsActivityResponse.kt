package com.jallevo.app.qqk.welfare

/**
 * A banner or an activity. type "1" opens a screen named by target (e.g. "jp", "vip_12", a course id);
 * another type opens the web page target. url and imageUrl: the page and the picture.
 */
data class AdsActivityResponse(val id: String = "", val type: String = "", val target: String = "", val url: String = "",
                               val imageUrl: String = "", val title: String = "", val description: String = "")
