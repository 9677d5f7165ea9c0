<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<p>Skins:<c:forEach items="${skins}" var="s"> [<c:out value="${s}"/>]</c:forEach></p>
<p>Languages (<c:out value="${supportedLangs}"/>):<c:forEach items="${supportedLocalesTranslations}" var="l"> [<c:out value="${l.key}: ${l.value}"/>]</c:forEach></p>
</body></html>
