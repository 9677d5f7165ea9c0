<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="display" uri="http://displaytag.sf.net" %>
<html><body>
<form action="Positions.do">Name: <input name="name" value="<c:out value='${searchPositionForm.name}'/>">
Symbol: <input name="symbol" value="<c:out value='${searchPositionForm.symbol}'/>"> <input type="submit"></form>
<p>Found: ${iMaxPageSize}</p>
<display:table id="group" name="positionsInfo" requestURI="Positions.do" partialList="true" size='<%= Integer.valueOf((String) request.getAttribute("iMaxPageSize")) %>' pagesize="${iPageSize}">
<display:column property="m_sPositionName" title="Position"/>
</display:table>
</body></html>
