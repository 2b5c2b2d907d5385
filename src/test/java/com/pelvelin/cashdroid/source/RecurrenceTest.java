package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecurrenceTest {

    @Test
    public void repeatRuleCodes() {
        assertEquals(Frequency.WEEKLY, new Recurrence2("W2:Mo,We").getFrequency());
        assertEquals(Frequency.ONCE, new Recurrence2("bad").getFrequency());
    }
}
