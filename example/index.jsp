<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:com.cj.ccnum" prefix="cc" %>
<html><body>
<form method="get">
	Number <input name="number">
	Type <select name="type">
		<option value="0">VISA</option><option value="1">MASTERCARD</option><option value="2">AMEX</option>
		<option value="3">DINERS</option><option value="4">ENROUTE</option><option value="5">DISCOVER</option><option value="6">JCB</option>
	</select>
	Month <input name="expireMonth" size="2"> Year <input name="expireYear" size="2">
	<button>Check</button>
</form>
<cc:correct number="${param.number}" type="${param.type}" expireMonth="${param.expireMonth}" expireYear="${param.expireYear}">
	<p>Card accepted.</p>
</cc:correct>
</body></html>
