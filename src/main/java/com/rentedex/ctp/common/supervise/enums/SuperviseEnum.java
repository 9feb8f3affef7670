package com.rentedex.ctp.common.supervise.enums;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;

/**
 * The kinds and states of a supervision. The ordinals are stored (CtpSuperviseDetail.entityType,
 * status), so the order must not change.
 */
public class SuperviseEnum {

	/** What is supervised: a collaboration summary, an official document, a template's setting. */
	public enum EntityType {
		summary,
		edoc,
		template,
		govdoc;

		/**
		 * The type supervised in an application, by its key (ApplicationCategoryEnum, as the supervision pages pass
		 * it): collaboration and form flows are summaries, the official documents edoc, the new ones govdoc; null for
		 * another application.
		 */
		public static EntityType valueOf(int appKey) {
			ApplicationCategoryEnum app = ApplicationCategoryEnum.valueOf(appKey);
			if (app == null) {
				return null;
			}
			switch (app) {
			case collaboration:
			case form:
				return summary;
			case edoc:
			case edocSend:
			case edocRec:
			case edocSign:
				return edoc;
			case govdoc:
				return govdoc;
			default:
				return null;
			}
		}
	}

	/** The state of a supervision. */
	public enum superviseState {
		waitSupervise,
		supervising,
		supervised
	}

	/** Whether a supervision is set on a running object or on a template (and copied to its objects). */
	public enum superviseType {
		normal,
		template
	}
}
