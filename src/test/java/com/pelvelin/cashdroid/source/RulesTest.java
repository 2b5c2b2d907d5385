/*
 * Checks the plain model rules with no screens involved: recurrence codes parse and format back, a
 * recurrence iterator steps dates and meets its end, and MoneyUtils rounds, converts, formats and
 * quotes amounts.
 */
package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.junit.Test;

/** The recurrence and money rules that schedules, budgets and amounts rest on. */
public class RulesTest extends AppTest {

    @Test
    public void repeatAndEndCodesRoundTrip() {
        // Weekday lists come back unchanged, a lower-case letter comes back upper-case, and an
        // unknown letter falls back to ONCE.
        assertEquals("W2:Mo,We", new RecurrenceRule("W2:Mo,We").format());
        assertEquals("M1", new RecurrenceRule("m1").format());
        assertEquals(Frequency.ONCE, new RecurrenceRule("X5").getFrequency());
        assertEquals("A3", new RecurrenceEnd("A3").format());
        assertEquals("D2026-03-31", new RecurrenceEnd("D2026-03-31").format());
        // Text that is neither a count nor a date formats to null, meaning no end.
        assertNull(new RecurrenceEnd("never").format());
    }

    @Test
    public void iteratorStepsAndEnds() {
        RecurrenceIterator weekly = new RecurrenceIterator("W1:Mo,We");
        // The rule picks Monday and Wednesday and the start is a Monday. One step reaches
        // Wednesday the 9th, and the next reaches the following Monday, the 14th.
        weekly.setStartDateText("2026-12-07"); // a Monday
        weekly.advance();
        assertEquals("2026-12-09", weekly.getCurrentDateText());
        weekly.advance();
        assertEquals("2026-12-14", weekly.getCurrentDateText());

        RecurrenceIterator monthly = new RecurrenceIterator("M1");
        monthly.setStartDateText("2026-01-31");
        RecurrenceEnd afterThree = new RecurrenceEnd("A3");
        RecurrenceEnd onDate = new RecurrenceEnd("D2026-02-28");
        // A month on from January 31 is clamped to February 28, the month's last day. The step
        // after that goes back to the 31st.
        monthly.advance();
        assertEquals("2026-02-28", monthly.getCurrentDateText());
        assertFalse(monthly.isEnded(onDate)); // the end date itself still counts
        monthly.advance();
        assertEquals("2026-03-31", monthly.getCurrentDateText()); // the start day comes back
        // The iterator stands on its third date here, so "A3" has not ended yet; one more step
        // ends it.
        assertFalse(monthly.isEnded(afterThree));
        assertTrue(monthly.isEnded(onDate));
        monthly.advance();
        assertTrue(monthly.isEnded(afterThree));

        // A one-time rule has no next date, so advance returns false.
        assertFalse(new RecurrenceIterator("O").advance());
    }

    @Test
    public void amountsRoundAndConvert() {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        // The amount is cut to two places, and 12.345 goes up to 12.35.
        assertEquals(new BigDecimal("12.35"), MoneyUtils.parseFormatted("12.345", format));
        // toCents drops whatever lies past the second decimal, so 12.349 gives 1234 cents, not
        // 1235.
        assertEquals(1234, MoneyUtils.toCents(new BigDecimal("12.349")));
        // A negative rate divides: 100 with -4 gives 25.00. A rate of 1.5 multiplies, giving
        // 150.00. Both results carry two decimals.
        assertEquals(new BigDecimal("25.00"), MoneyUtils.applyRate(new BigDecimal("100"), new BigDecimal("-4")));
        assertEquals(new BigDecimal("150.00"), MoneyUtils.applyRate(new BigDecimal("100"), new BigDecimal("1.5")));
        assertEquals("$1,234.50", MoneyUtils.formatAmount(new BigDecimal("1234.5"), format));
        // A quote inside the field is doubled, and the whole field is wrapped in quotes.
        assertEquals("\"a\"\"b\"", MoneyUtils.toCsvField("a\"b"));
        // Text that is not a number reads as 1.
        assertEquals(1, MoneyUtils.parseIntOrOne("x"));
    }
}
