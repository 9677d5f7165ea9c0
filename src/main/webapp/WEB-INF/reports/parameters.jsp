<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body><form method="post" action="ShowJasperRaportResult.do">
<input type="hidden" name="reportId" value="<c:out value='${param.reportId}'/>"/>
<c:forEach items="${alReportVariables}" var="v"><c:if test="${v.sortType != 'username'}">
<c:out value="${v.displayName}"/> <input name="<c:out value='${v.name}'/>"/><br/>
</c:if></c:forEach>
<input type="submit" value="PDF"/>
</form></body></html>
