/*
 * Phrase kinds; their ordinals, 0 and 1, are the stored type values.
 */
package com.rentedex.ctp.common.phrase.enums;

public enum PhraseEnum {
	personal,//0
	system  //1
}
