/*
 * Drives the Correct tag handler the way a JSP container would: each check sets the number, an
 * optional type code and the expiry month and two-digit year, then calls doStartTag and doEndTag.
 * EVAL_BODY_INCLUDE from doStartTag means the card was accepted, and SKIP_BODY means it was
 * rejected. One handler serves every call, so the tests also rely on doEndTag leaving it ready for
 * the next card. Expiry values are built from the date captured when the class loads.
 */
package com.cj.ccnum;

import static org.junit.Assert.assertEquals;
import static javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE;
import static javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
import static javax.servlet.jsp.tagext.Tag.SKIP_BODY;

import java.time.LocalDate;

import org.junit.Test;

public class CorrectTest{

	private static final LocalDate TODAY = LocalDate.now();
	private static final String MONTH = "12";
	/**
	 * Next year's two-digit year, so MONTH with YEAR is always a future expiry.
	 */
	private static final String YEAR = yy(TODAY.plusYears(1));

	// One handler for every call, reused as a pooling container reuses it.
	private final Correct tag = new Correct();

	/**
	 * %02d keeps the leading zero, so a year ending in 7 gives "07".
	 */
	private static String yy(LocalDate date){
		return String.format("%02d", date.getYear() % 100);
	}

	/**
	 * When type is null the setter is skipped, so the handler checks with whatever type the
	 * previous doEndTag left it.
	 */
	private int check(String number, Integer type, String month, String year) throws Exception{
		tag.setNumber(number);
		if (type != null) tag.setType(type);
		tag.setExpireMonth(month);
		tag.setExpireYear(year);
		int result = tag.doStartTag();
		assertEquals(EVAL_PAGE, tag.doEndTag());
		return result;
	}

	/**
	 * Each row is {type code, number}, and the row itself is the failure message, so a bad entry
	 * is easy to find.
	 */
	private void assertTable(int expected, Object[][] cards) throws Exception{
		for (Object[] card : cards){
			assertEquals(card[0] + " " + card[1], expected, check((String)card[1], (Integer)card[0], MONTH, YEAR));
		}
	}

	@Test
	public void validCardRendersBody() throws Exception{
		assertEquals(EVAL_BODY_INCLUDE, check("4111111111111111", 0, MONTH, YEAR));
	}

	@Test
	public void eachTypeAcceptsItsPrefixesAndLengths() throws Exception{
		assertTable(EVAL_BODY_INCLUDE, new Object[][]{
			{0, "4222222222222"}, {1, "5100000000000008"}, {1, "5500000000000004"},
			{2, "340000000000009"}, {2, "370000000000002"},
			{3, "30000000000004"}, {3, "36000000000008"}, {3, "38000000000006"},
			{4, "201400000000009"}, {4, "214900000000003"}, {5, "6011111111111117"},
			{6, "3530111333300000"}, {6, "213100000000001"}, {6, "180000000000002"}});
	}

	@Test
	public void eachTypeRejectsOtherPrefixesAndLengths() throws Exception{
		// Every number passes the Luhn check, so only the type's rule rejects it.
		assertTable(SKIP_BODY, new Object[][]{
			{0, "5500000000000004"}, {0, "400000000000006"},
			{1, "5000000000000009"}, {1, "5600000000000003"}, {1, "510000000000003"},
			{2, "350000000000006"}, {2, "3400000000000000"},
			{3, "30600000000001"}, {3, "37000000000007"}, {3, "360000000000004"},
			{4, "201500000000006"}, {4, "2014000000000000"},
			{5, "6012000000000003"}, {5, "601100000000001"},
			{6, "4111111111111111"}, {6, "213200000000009"}, {6, "30000000000004"}});
	}

	@Test
	public void failedLuhnCheckSkips() throws Exception{
		// Same digits as the valid VISA number except the last, which breaks the Luhn sum.
		assertEquals(SKIP_BODY, check("4111111111111112", 0, MONTH, YEAR));
	}

	@Test
	public void expiry() throws Exception{
		// minusMonths moves January back to December of the previous year, so yy(past) stays
		// matched to the month.
		LocalDate past = TODAY.minusMonths(1);
		assertEquals(SKIP_BODY, check("4111111111111111", 0, "" + past.getMonthValue(), yy(past)));
		assertEquals(EVAL_BODY_INCLUDE, check("4111111111111111", 0, "" + TODAY.getMonthValue(), yy(TODAY)));
		// December rolls over to January of the next year.
		assertEquals(EVAL_BODY_INCLUDE, check("4111111111111111", 0, "12", yy(TODAY)));
		// Months outside 1 to 12 and the year "00" are rejected.
		assertEquals(SKIP_BODY, check("4111111111111111", 0, "13", YEAR));
		assertEquals(SKIP_BODY, check("4111111111111111", 0, "0", YEAR));
		assertEquals(SKIP_BODY, check("4111111111111111", 0, MONTH, "00"));
	}

	@Test
	public void inputIsCleanedUp() throws Exception{
		assertEquals(EVAL_BODY_INCLUDE, check("4111 1111-1111\t1111", 0, " 1-2", YEAR));
		// A letter ends the number, so the 1 after it is not a seventeenth digit.
		assertEquals(EVAL_BODY_INCLUDE, check("4111111111111111x1", 0, MONTH, YEAR));
	}

	@Test
	public void typeCodeOutOfRangeSkips() throws Exception{
		// Codes 0 to 6 are the only types the tables use, and codes outside that range are
		// rejected.
		assertEquals(SKIP_BODY, check("4111111111111111", -1, MONTH, YEAR));
		assertEquals(SKIP_BODY, check("4111111111111111", 7, MONTH, YEAR));
		// doEndTag dropped the 7: a handler given no type checks as VISA.
		assertEquals(EVAL_BODY_INCLUDE, check("4111111111111111", null, MONTH, YEAR));
	}

	@Test
	public void emptyFieldSkips() throws Exception{
		assertEquals(SKIP_BODY, check("", 0, MONTH, YEAR));
		assertEquals(SKIP_BODY, check("4111111111111111", 0, "", YEAR));
		assertEquals(SKIP_BODY, check("4111111111111111", 0, MONTH, ""));
	}
}
