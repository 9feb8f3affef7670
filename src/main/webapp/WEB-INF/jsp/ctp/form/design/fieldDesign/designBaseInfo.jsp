<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.baseInfo: the base information and the fields of the form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form base information</title>
<script type="text/javascript">
var attachmentsJSON = ${empty attachmentsJSON ? 'null' : attachmentsJSON};
var tables = ${empty tables ? 'null' : tables};
</script>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>formType</th><td><c:out value="${formBean.formType}"/></td></tr>
<tr><th>formType_processesForm</th><td><c:out value="${formType_processesForm}"/></td></tr>
<tr><th>ownerId</th><td><c:out value="${ownerId}"/></td></tr>
<tr><th>canCreate</th><td><c:out value="${canCreate}"/></td></tr>
<tr><th>subReference</th><td><c:out value="${subReference}"/></td></tr>
<tr><th>fieldListSize</th><td><c:out value="${fieldListSize}"/></td></tr>
<tr><th>uniquedatafield</th><td><c:out value="${uniquedatafield}"/></td></tr>
<tr><th>textLimit</th><td><c:out value="${textLimit}"/></td></tr>
<tr><th>isHasData</th><td><c:out value="${isHasData}"/></td></tr>
<tr><th>isHasDeeField</th><td><c:out value="${isHasDeeField}"/></td></tr>
<tr><th>isAdvanced</th><td><c:out value="${isAdvanced}"/></td></tr>
<tr><th>advanceOffice</th><td><c:out value="${advanceOffice}"/></td></tr>
<tr><th>productId</th><td><c:out value="${productId}"/></td></tr>
<tr><th>subTableSize</th><td><c:out value="${subTableSize}"/></td></tr>
<tr><th>newEdocShelf</th><td><c:out value="${newEdocShelf}"/></td></tr>
<tr><th>isSeeworkBusinessEnum</th><td><c:out value="${isSeeworkBusinessEnum}"/></td></tr>
<tr><th>seeworkBusinessEnumId</th><td><c:out value="${seeworkBusinessEnumId}"/></td></tr>
<tr><th>formTemplateCategorys</th><td><c:out value="${formTemplateCategorys}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th><th>fieldType</th><th>fieldLength</th><th>ownerTableName</th><th>relation</th><th>customControl</th></tr>
<c:forEach var="item" items="${formBean.allFieldBeans}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td><td><c:out value="${item.fieldType}"/></td><td><c:out value="${item.fieldLength}"/></td><td><c:out value="${item.ownerTableName}"/></td><td><a href="<c:url value='/form/fieldDesign.do'/>?method=setRelationForm&fieldName=<c:out value='${item.name}'/>">relation</a></td><td><a href="<c:url value='/form/fieldDesign.do'/>?method=setCustomControl&fieldName=<c:out value='${item.name}'/>">customControl</a></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${needInitField}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${outWriteFieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${viewAttrValueList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${departmentViewAttrList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${accountViewAttrList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${projectViewAttrList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${mapViewAttrList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${accountDepartmentViewAttrList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach var="e" items="${inputTypeMap}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<%-- the base information saved (/formDesign.do saveBaseInfo through the InfoPath form's formSaveManager): the form's name and
     category, and per field k (in the order above) its control, type and formula (formulaData<k>, e.g.
     {\"data\":[{\"result\":\"{amount}*2\"}]}; several branches each with condition, result, keyword, sort); then back
     to this page --%>
<form method="post" action="<c:url value='/formDesign.do'/>?method=saveBaseInfo&designSaveManagerID=formSaveManager">
<input type="hidden" name="source" value="<c:url value='/form/fieldDesign.do'/>?method=baseInfo">
<textarea name="_json_params" rows="8" cols="100">{"formName":"<c:out value='${formBean.formName}'/>","categoryId":"<c:out value='${formBean.categoryId}'/>","ownerId":"<c:out value='${ownerId}'/>","ownerAccountId":"<c:out value='${ownerAccountId}'/>","uniquedatafield":"<c:out value='${uniquedatafield}'/>"<c:forEach var="item" items="${formBean.allFieldBeans}" varStatus="k">,
"inputType${k.index}":"<c:out value='${item.inputType}'/>","fieldType${k.index}":"<c:out value='${item.fieldType}'/>","fieldLength${k.index}":"<c:out value='${item.fieldLength}'/>","digitNum${k.index}":"<c:out value='${item.digitNum}'/>","formatType${k.index}":"<c:out value='${item.formatType}'/>","bindSetAttr${k.index}":"{}","formulaData${k.index}":"<c:if test="${not empty item.formConditionList}">{\"data\":[<c:forEach var="f" items="${item.formConditionList}" varStatus="n">${n.index > 0 ? ',' : ''}{\"condition\":\"<c:out value='${f.conditionFormulaBean.formulaForDisplay}'/>\",\"result\":\"<c:out value='${f.actionFormulaBean.formulaForDisplay}'/>\",\"keyword\":\"<c:out value='${f.keyword}'/>\",\"sort\":\"${f.sortNumber}\"}</c:forEach>]}</c:if>"<c:if test="${item.unique}">,"isUnique${k.index}":"1"</c:if></c:forEach>}</textarea><br>
<input type="submit" value="save">
</form>
<p><a href="<c:url value='/form/fieldDesign.do'/>?method=setOwner">owner</a></p>
<p><a href="<c:url value='/form/fieldDesign.do'/>?method=relationFormList">related forms</a></p>
<p><a href="<c:url value='/form/fieldDesign.do'/>?method=formUniqueMarkedSet">unique marks</a></p>
<p><a href="<c:url value='/form/fieldDesign.do'/>?method=formohterPage&formId=<c:out value='${formBean.id}'/>">save as</a></p>
</body>
</html>
