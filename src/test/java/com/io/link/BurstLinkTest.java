/*
 * Checks that BurstLink.InitNativeLib, given a game folder, a cache folder and a patch number,
 * keeps that number for getPatchVer.
 */
package com.io.link;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BurstLinkTest {
    @Test
    public void initLoadsTheNativeLibrariesAndKeepsThePatchVersion() {
        BurstLink.InitNativeLib("/data/game", "/data/cache", 7);
        assertEquals(7, BurstLink.getPatchVer());
    }
}
