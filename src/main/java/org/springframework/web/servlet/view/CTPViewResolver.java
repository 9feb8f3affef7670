package org.springframework.web.servlet.view;

public class CTPViewResolver extends InternalResourceViewResolver {
	@Override
	protected AbstractUrlBasedView buildView(String viewName) throws Exception{
		InternalResourceView view = (InternalResourceView)super.buildView(viewName);
		// "raw:" views use the remaining name as the URL, without prefix or suffix
		if (viewName.startsWith("raw:") && viewName.length()>4) {
        	String name =  viewName.substring(4);

        	view.setUrl(name);
        }
		return view;
	}
}
