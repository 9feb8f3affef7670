<input type="text" id="${id!}" name="${id!}" value="${(value!)?html}" class="comp" comp="type:'calendar',ifFormat:'${format!}'<#if onUpdate?has_content>,onUpdate:${onUpdate}</#if>"/>
