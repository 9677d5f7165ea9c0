<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<form action="GetGroupList.do">
<input type="hidden" name="tableAction" value="true"/>
<input type="hidden" name="userType" value="<c:out value="${userType}"/>"/>
<input type="hidden" name="actionLink" value="<c:out value="${actionLink}"/>"/>
<input type="hidden" name="groupId" value="<c:out value="${groupId}"/>"/>
<input type="hidden" name="userName" value="<c:out value="${userName}"/>"/>
<input name="searchGroupName" value="<c:out value="${param.searchGroupName}"/>"/>
<input name="searchGroupDesc" value="<c:out value="${param.searchGroupDesc}"/>"/>
<input type="submit"/>
</form>
<table>
<c:forEach var="g" items="${groupList}">
<tr class="${actionLink}"><td><c:out value="${g.m_sGroupName}"/></td><td><c:out value="${g.m_sGroupDescription}"/></td><td><c:out value="${g.m_sSpecialValue}"/></td></tr>
</c:forEach>
</table>
</body></html>
