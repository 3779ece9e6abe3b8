// Stand-in for EasyRefreshLayout's load-more model (com.ajguan.library), which no registry here serves.
package com.ajguan.library;

public enum e_2 {
    NONE
}
