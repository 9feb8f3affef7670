/*
 * Groups four int-keyed status enums for template approval. Each has a static valueOf(int) that
 * scans values() in declaration order and returns the first constant with that key, or null when
 * none matches, so callers must check for null; getKey and key return the same number.
 */
package com.rentedex.ctp.common.template.enums;

public class Approve {
	// 审核状态
	public static enum ApproveType {
		draft(0), // 草稿
		inReview(1), // 审核中
		auditFail(2),// 审核失败
		toBeReleased(3),// 待发布
		haveReleased(4),// 已发布
		invalid(5),// 失效状态
		;
		private int key;

		 ApproveType(int key) {
			this.key = key;
	    }

		/**
		 * This overloads the compiler-made valueOf(String), so valueOf(2) yields auditFail while
		 * valueOf("auditFail") still goes by name.
		 */
		public static ApproveType valueOf(int key) {
			ApproveType[] enums = ApproveType.values();
			if (enums != null) {
				for (ApproveType ac : enums) {
					if (ac.getKey() == key) {
						return ac;
					}
				}
			}
			return null;
		}

	    public int getKey() {
			return key;
		}
	    public int key() {
			return key;
		}
	}
	
	 public static enum ISApprove {
		     yes(1),  // 是  为审批态
		     no(0)	 // 否  不为审批态 
		    ;
		    private int key;
		      ISApprove(int key) { this.key = key; }

		      public static ISApprove valueOf(int key) {
		        final ISApprove[] enums = ISApprove.values();
		        if (enums != null)
		          for (final ISApprove ac : enums) {
		            if (ac.getKey() == key) { return ac; }
		          }
		        return null;
		      }

		      public int getKey() { return this.key; }
		 		public int key() {
					return key;
				}
		    }
	 /**
	  * Unlike the other enums here, one key is negative: valueOf(-1) returns invalidData.
	  */
	 public static enum ISDelete {
		     del(1),  // 已删除
		     validDate(0),// 有效数据
		     invalidData(-1) //无效数据  例如审批task与模板state不一 致，
		    ;
		    private int key;
		      ISDelete(int key) { this.key = key; }

		      public static ISDelete valueOf(int key) {
		        final ISDelete[] enums = ISDelete.values();
		        if (enums != null)
		          for (final ISDelete ac : enums) {
		            if (ac.getKey() == key) { return ac; }
		          }
		        return null;
		      }

		      public int getKey() { return this.key; }
		 		public int key() {
					return key;
				}
		    }
	 /**
	  * The keys run opposite to ISApprove: here yes is 0 and no is 1, so the same int means
	  * different things in the two enums.
	  */
	 public static enum Adopt {
		     yes(0),  // 通过
		     no(1)	  // 不通过
		    ;
		    private int key;
		      Adopt(int key) { this.key = key; }

		      public static Adopt valueOf(int key) {
		        final Adopt[] enums = Adopt.values();
		        if (enums != null)
		          for (final Adopt ac : enums) {
		            if (ac.getKey() == key) { return ac; }
		          }
		        return null;
		      }

		      public int getKey() { return this.key; }
		 		public int key() {
					return key;
				}
		    }
}
