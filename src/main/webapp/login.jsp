<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<% pageContext.setAttribute("domains", com.valdador.pwfl.util.SpringContext.getBean(com.valdador.pwfl.administration.user.DomainService.class).getDomainList()); %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Login</title></head>
<body>
<form id="login">
    <p>User <input name="username"> Password <input name="password" type="password">
    Domain <select name="domainId"><option value="plusworkflow">-</option>
        <c:forEach var="d" items="${domains}"><option value="${d.id}"><c:out value="${d.domainName}"/></option></c:forEach>
    </select></p>
    <p id="captchaBox" hidden><img id="captchaImage" alt="captcha"> <input name="captcha"><input name="captchaId" type="hidden"></p>
    <button>Log in</button>
</form>
<p id="answer"></p>
<script>
var form = document.getElementById('login');
form.onsubmit = e => {
    e.preventDefault();
    fetch('login', {method: 'POST', body: new URLSearchParams(new FormData(form))}).then(r => r.json()).then(a => {
        document.getElementById('answer').textContent = (a.msg || '') + ' ' + Object.keys(a).filter(k => a[k] === true).join(', ');
        if (a.requireCaptcha) {
            fetch('api/captcha').then(r => r.json()).then(c => {
                document.getElementById('captchaImage').src = c.image;
                form.captchaId.value = c.id;
                document.getElementById('captchaBox').hidden = false;
            });
        }
    });
};
</script>
</body></html>
