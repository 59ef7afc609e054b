<%@ page contentType="text/html; charset=UTF-8" import="com.briraria.www.*" %>
<%-- kind: 0 암호화 (ENCRYPT), 1 전자서명 (SIGN), 2 본인확인 (IDEN) --%>
<%
    String kindParam = request.getParameter("kind");
    short kind = kindParam == null ? BizPKIAction.ENCRYPT : Short.parseShort(kindParam);
    if ("POST".equals(request.getMethod())) {
        BizPKIAction action = BizPKIAction.getInstance(kind);
        String result = action.action(request) ? action.decrypt(request.getParameter("MSG")) : action.getMessage();
%>
<html><body><p><%= result %></p></body></html>
<%
    } else {
        BizScript script = BizScript.getInstance(kind);
        script.addParameter("MSG");
%>
<html>
<head><%= script.generateScript() %></head>
<body>
<form name="bizForm" method="post" action="index.jsp?kind=<%= kind %>">
<%= script.generateForm() %>
<input type="text" name="MSG">
<input type="submit">
</form>
</body>
</html>
<%
    }
%>
