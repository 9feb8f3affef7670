package com.rentedex.ctp.common.supervise.enums;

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

		/** The type of the stored ordinal key; null for an unknown one. */
		public static EntityType valueOf(int key) {
			EntityType[] all = values();
			return key >= 0 && key < all.length ? all[key] : null;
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
