<select id="${id!}" name="${name!}"<#if style?has_content> style="${style}"</#if><#if disabled?has_content && disabled != "false"> disabled="disabled"</#if>>
<#list options?keys as key><option value="${key?html}"<#if defaultValue?? && defaultValue == key> selected="selected"</#if>>${(options[key]!)?html}</option>
</#list></select>
