/*
 * Do-nothing adapter chosen when no other office-transformation setup applies. Its config reports
 * unavailable and supports no file type, its filter answers false, and its manager ignores every
 * request. The three delegates are built once per adapter, and each getter returns the same
 * instance on every call.
 */
package com.rentedex.ctp.common.office.trans;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adapter空实现
 */
class EmptyAdapter extends AdapterFactory {
  private final EmptyFilter emptyFilter = new EmptyFilter();
  private final EmptyConfig emptyConfig = new EmptyConfig();
  private final EmptyOfficeTransformable emptyOfficeTransformable = new EmptyOfficeTransformable();

  public EmptyAdapter() {
  }

  @Override
  public Config getConfig() {
    return emptyConfig;
  }

  @Override
  public Filter getFilter() {
    return emptyFilter;
  }

  @Override
  public OfficeTransformable getManager() {
    return emptyOfficeTransformable;
  }

  /**
   * 空实现的Filter，不起任何作用
   */
  static class EmptyFilter implements Filter {
    @Override
    public boolean filter(HttpServletRequest request, HttpServletResponse response) throws Exception {
      return false;
    }
  }

  /**
   * 空实现的Config，不起任何作用
   */
  static class EmptyConfig implements Config {
    @Override
    public boolean allowTrans(Attachment attachment) {
      return false;
    }

    @Override
    public boolean allowTrans(V3XFile attachmentFile) {
      return false;
    }

    @Override
    public boolean isAvailable() {
      // Per the Config contract, false here means the filter won't intercept and the manager won't
      // convert.
      return false;
    }

    @Override
    public boolean isPreConvert() {
      return false;
    }

    @Override
    public boolean isSupport(String fileExtends) {
      return false;
    }

	@Override
	public List<String> allowTransTypes() {
		// Gives null, not an empty list, so callers must check before iterating.
		return null;
	}
  }

  /**
   * 空实现的manager，不起任何作用
   */
  static class EmptyOfficeTransformable implements OfficeTransformable {

    /**
     * Generation requests are dropped and no cache is ever produced, which is why every existence
     * check below answers false.
     */
    @Override
    public void generate(long id, Date date, boolean isImmediately) {

    }

    @Override
    public void visit(long id) {
      
    }

    @Override
    public void clean() {
      
    }

	@Override
	public void clean(long id, String date) {

		
	}

    /**
     * Nothing is cleaned, so the result is false.
     */
    @Override
    public boolean cleanPrintCache(long id, String date) {
      return false;
    }

    @Override
    public boolean isExistAnyoneCache(long id, String prefix) throws BusinessException {
      return false;
    }

    @Override
    public boolean isExistPrintCache(long id, String date) throws BusinessException {
      return false;
    }

	@Override
	public boolean isExist(long id, String prefix) throws BusinessException {
		return false;
	}

	@Override
	public boolean isExist(long id, String prefix, String office)
			throws BusinessException {
		return false;
	}

	/**
	 * false lets callers see that no conversion service is present.
	 */
	@Override
	public boolean canService() {
		return false;
	}

	@Override
	public String document2Pdf(long fileId, long createDate)
			throws BusinessException {
		// No conversion runs, so the result is null.
		return null;
	}
  }


}
