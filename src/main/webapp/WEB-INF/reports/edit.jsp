<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="f" value="${reportDefinitionForm.map}"/>
<html><body><form method="post" action="ChangeReport.do">
<input type="hidden" name="reportId" value="${f.reportId}"/>
Name <input name="reportName" value="<c:out value='${f.reportName}'/>"/>
Description <input name="reportDescr" value="<c:out value='${f.reportDescr}'/>"/><br/>
<c:choose><c:when test="${empty reportType}">
JRXML file <input name="reportDefinitionPath" value="<c:out value='${f.reportDefinitionPath}'/>"/><br/>
</c:when><c:when test="${reportType == 'sql'}">
SQL <textarea name="sqlQuery"><c:out value="${f.sqlQuery}"/></textarea><br/>
</c:when><c:otherwise>
View <input name="viewId" value="<c:out value='${f.viewId}'/>"/><br/>
<c:forEach items="${alReportVariables}" var="v" varStatus="s">
<c:out value="${v.name}"/><input type="hidden" name="variable[${s.index}].name" value="<c:out value='${v.name}'/>"/>
<input name="variable[${s.index}].displayName" value="<c:out value='${v.displayName}'/>"/>
<input name="variable[${s.index}].sortType" value="<c:out value='${v.sortType}'/>"/><br/>
</c:forEach>
</c:otherwise></c:choose>
<c:if test="${not empty reportType}">
<input type="checkbox" name="canFilterResult" ${canFilterResult}/>filter
<input type="checkbox" name="showFormOnResult" ${showFormOnResult}/>form on result<br/>
</c:if>
<input type="submit" value="Save"/> <a href="ReportCreate.do?reportId=${f.reportId}">Run</a>
</form></body></html>
