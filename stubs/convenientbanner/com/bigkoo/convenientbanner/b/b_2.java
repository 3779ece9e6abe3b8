// Stand-in for ConvenientBanner's page click listener (com.bigkoo.convenientbanner), which no registry here serves.
package com.bigkoo.convenientbanner.b;

public interface b_2 {
    void a(int position);
}
