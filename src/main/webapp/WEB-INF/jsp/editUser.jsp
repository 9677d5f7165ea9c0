<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body><c:set var="f" value="${userDataForm}"/>
<p><c:out value="${f.userName}, domain: ${f.domainName}, ${f.userFirstName} ${f.userLastName}, ${f.userEmail}, ${f.userNumber}"/>,
blocked: ${f.userBlocked}, by admin: ${f.blockedByAdmin}</p>
<p>Positions:<c:forEach items="${positionInfo}" var="p"> [<c:out value="${p.m_sPositionName}"/>]</c:forEach></p>
<p>Groups:<c:forEach items="${groupInfo}" var="g"> [<c:out value="${g.m_sGroupName} - ${g.m_sGroupDescription}"/>]</c:forEach></p>
<p>Domains:<c:forEach items="${alDomains}" var="d"> [<c:out value="${d.domainName}"/>]</c:forEach></p>
</body></html>
