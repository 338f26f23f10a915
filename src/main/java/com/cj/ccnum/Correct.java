/*
 * A JSP tag that shows its body only when a credit card number and expiry pass validation, and
 * skips the body otherwise. doStartTag strips separators from the three string attributes with
 * transform, then checks the expiry date, the length and prefix rules for the chosen card type,
 * and finally the Luhn checksum. Any failure returns SKIP_BODY at once. doEndTag and release reset
 * every attribute, so each use of a handler has to set them again.
 */
package com.cj.ccnum;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class Correct extends TagSupport{

	private static final int VISA = 0;
	private static final int MASTERCARD = 1;
	private static final int AMEX = 2;
	private static final int DINERS = 3;
	private static final int ENROUTE = 4;
	private static final int DISCOVER = 5;
	private static final int JCB = 6;


	private String number;
	/**
	 * Must be one of the constants above, from VISA (0) to JCB (6); any other value makes
	 * doStartTag skip the body.
	 */
	private int type;
	private String expireMonth;
	private String expireYear;



//	 Getters and setters
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getExpireMonth() {
		return expireMonth;
	}
	public void setExpireMonth(String expireMonth) {
		this.expireMonth = expireMonth;
	}

	public String getExpireYear() {
		return expireYear;
	}
	public void setExpireYear(String expireYear) {
		this.expireYear = expireYear;
	}

	/**
	 * The checks run in a fixed order (type, expiry, per-type rules, checksum), and only when all
	 * of them pass does the body render, through EVAL_BODY_INCLUDE.
	 */
	public int doStartTag() throws JspException{


		 if (!(type >= VISA && type <= JCB)){
			return SKIP_BODY;
		 }

		 // The attributes are overwritten with their cleaned forms, so the getters return
		 // digit-only strings after this point.
		 number = transform(number);
		 expireMonth = transform(expireMonth);
		 expireYear = transform(expireYear);
		 if (expireMonth.length() == 0) return SKIP_BODY;
		 if (expireYear.length() == 0) return SKIP_BODY;

		 if (number.length() >= 16 && number.length() < 13) return SKIP_BODY;
		 int month;
		 int year;
		 try{
		 	month = Integer.parseInt(expireMonth);
			year = Integer.parseInt(expireYear);
			// The year is a two-digit value from 1 to 99, so "00" and four-digit years such as
			// "2025" are rejected.
			if ((month < 1) || (month > 12)) return SKIP_BODY;
			if ((year <= 0) || (year > 99)) return SKIP_BODY;
		 }catch (Exception e){
			return SKIP_BODY;
		 }

		 // The card stays valid until the first day of the month after expiry
		 // (the 1-based month is used as a 0-based calendar month).
		 year = year + 2000;
		 if (month == 12){
			month = 0;
			year = year + 1;
		 }

		 GregorianCalendar calendar = new GregorianCalendar();
		 // For example, month 5 and year 25 become June 1, 2025, and the card is rejected once
		 // that moment is in the past.
		 calendar.set(year, month, 1);
		 Date date = calendar.getTime();
		 Date today = new Date();
		 if (date.before(today)) return SKIP_BODY;

		 if (type == VISA){
		 	if (!((number.length() == 13) || (number.length() == 16))) return SKIP_BODY;
			if (!(number.charAt(0) == '4')) return SKIP_BODY;

		 }else if (type == MASTERCARD){
		 	if (!(number.length() == 16)) return SKIP_BODY;
			// MasterCard numbers need a two-digit prefix from 51 to 55; both bounds are exclusive,
			// hence 50 and 56.
			String prefix = number.substring(0,2);
			try{
				int value = Integer.parseInt(prefix);
				if (!(value > 50)) return SKIP_BODY;
				if (!(value < 56)) return SKIP_BODY;
			}catch(Exception e){
				return SKIP_BODY;
			}

		 }else if (type == AMEX){
		 	if (!(number.length() == 15)) return SKIP_BODY;
			if (!(number.startsWith("34") || number.startsWith("37"))) return SKIP_BODY;

		 }else if (type == DINERS){
		 	if (!(number.length() == 14)) return SKIP_BODY;
			if (!(number.startsWith("300") ||
				  number.startsWith("301") ||
				  number.startsWith("302") ||
				  number.startsWith("303") ||
				  number.startsWith("304") ||
				  number.startsWith("305") ||
				  number.startsWith("36") ||
				  number.startsWith("38"))) return SKIP_BODY;

		 }else if (type == ENROUTE){
		 	if (!(number.length() == 15)) return SKIP_BODY;
			if (!(number.startsWith("2014") || number.startsWith("2149"))) return SKIP_BODY;

		 }else if (type == DISCOVER){
		 	if (!(number.length() == 16)) return SKIP_BODY;
			if (!(number.startsWith("6011"))) return SKIP_BODY;

		 }else if (type == JCB){
		 	if (!((number.length() == 16) || (number.length() == 15))) return SKIP_BODY;
			// JCB numbers with 16 digits only need a leading 3, while those with 15 digits need
			// one of two four-digit prefixes.
			if ((number.length() == 16) && (!(number.charAt(0) == '3'))) return SKIP_BODY;
			if ((number.length() == 15) && (!(number.startsWith("2131") || number.startsWith("1800")))) return SKIP_BODY;
		 }

		 if (!correctNumber()) return SKIP_BODY;
		 return EVAL_BODY_INCLUDE;
	}



	/**
	 * Clearing the fields here keeps one request's card data out of the next use of a pooled
	 * handler.
	 */
	public int doEndTag() throws JspException {
		dropData();
		return EVAL_PAGE;
	}

	public void release(){
		dropData();
	}

	private void dropData(){
		number = null;
		// A reused handler without a type attribute is checked as VISA.
		type = VISA;
		expireMonth = null;
		expireYear = null;
	}

	// Luhn (mod 10) check
	private boolean isValid(String value) {

    	int sum = 0;
		boolean isOdd = false;

		// Walks from the rightmost digit and doubles every second digit, subtracting 9 from any
		// result above 9. For "18", the 8 stays 8 and the 1 becomes 2, giving a sum of 10, so the
		// number is valid.
		for(int i = value.length() - 1; i >= 0; i--) {
			int digit = Integer.parseInt(value.substring(i,i + 1));
			if(isOdd) {
				digit = digit * 2;
				if(digit > 9) {
					digit = digit - 9;
				}
			}

		   	sum += digit;
		   	isOdd = !isOdd;
	    }

	    return sum % 10 == 0;
   	}

	private boolean correctNumber(){

		 return isValid(number);

	}

	// Unused checksum variant that only handles 16-digit numbers

	private boolean _correctNumber(){

		 int[] digits = new int[16];
		 int sum = 0;
		 int i = 0;
		 for (i = 0;i < 8;i++){
		 	digits[2 * i] = (number.charAt(2 * i) - '0') * 2;
		 	digits[2 * i + 1] = (number.charAt(2 * i + 1) - '0') * 1;

		 }
		 for (i = 0;i < 16;i++){
		 	sum = sum + digits[i] / 10 + digits[i] - (digits[i] / 10) * 10;
		 }
		 if (sum == (sum/10) * 10) return true;
		 return false;
	}



	/**
	 * Keeps digits, drops spaces, tabs (code 9) and dashes, and stops at the first other
	 * character. For example, "4111-1111 x22" becomes "41111111", and a value with no digits
	 * becomes "".
	 */
	private String transform(String value){

		StringBuffer buffer = new StringBuffer("");
		char character;

		for (int i = 0;i < value.length();i++){
			character = value.charAt(i);

			if ((character == ' ') || (character == 9) || (character == '-')){
				//skip spaces, tabs and dashes
			}else{
				if (Character.isDigit(character)){
					buffer.append(character);
				}else{
					break;
				}
			}
		}

		return buffer.toString();
	}

}
