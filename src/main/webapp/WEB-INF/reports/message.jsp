<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body><p class="${empty errorMessage ? messageType : 'error'}"><c:out value="${message}${errorMessage}"/></p>
<c:if test="${not empty reportId}"><a href="EditionReports.do?reportId=<c:out value='${reportId}'/>">Edit</a></c:if>
</body></html>
