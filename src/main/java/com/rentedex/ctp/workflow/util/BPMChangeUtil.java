package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.workflow.vo.BPMNewLinkVO;
import com.rentedex.ctp.workflow.vo.BPMNewNodeVO;
import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMTransition;

// generated-skeleton
public class BPMChangeUtil {

    public static BPMNewNodeVO nodeToVO(BPMAbstractNode arg0) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public static BPMNewLinkVO linkToVO(BPMTransition arg0) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
