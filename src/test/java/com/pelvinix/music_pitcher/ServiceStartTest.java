package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import objects.Constants;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @Test
    public void startNormalisesSettingsAndScansSongs() throws Exception {
        TestHost.addSong("Alpha", "Ann", "First", null);
        TestHost.startService();
        assertEquals("name", Constants.localDataBase.getString("sort_by"));
        assertEquals(1, Constants.songsList.size());
        assertEquals("Alpha", Constants.songsList.get(0).getTitle());
        assertTrue(Constants.folder432File.isDirectory());
    }
}
