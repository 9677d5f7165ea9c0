<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="display" uri="http://displaytag.sf.net" %>
<html><body>
<h3><c:out value="${reportName}"/></h3>
<c:if test="${canFilter == 'true'}">
<form method="get" action="ReportCreate.do">
<input type="hidden" name="reportId" value="<c:out value='${param.reportId}'/>"/>
<c:forEach items="${filter}" var="f">
<c:out value="${f.displayName}"/>: <input name="filter(<c:out value='${f.name}'/>)" value="<c:out value='${f.value}'/>"/>
</c:forEach>
<input type="submit" value="Filter"/>
</form>
</c:if>
<% request.setAttribute("size", Integer.valueOf((String) request.getAttribute("iMaxPageSize"))); %>
<display:table name="alResult" id="result" requestURI="ReportCreate.do" partialList="true" size="size"
    pagesize="${iPageSize}" sort="external">
<c:forEach items="${result.variables}" var="v" varStatus="s">
<display:column title="${v.displayName}" sortable="true" sortName="${s.index}"><c:out value="${v.value}"/></display:column>
</c:forEach>
</display:table>
</body></html>
