package com.rentedex.ctp.common.processlog;

/**
 * Actions written to a workflow's process log (ProcessLogManager). The key is the stored actionId;
 * the texts are the i18n keys "processLog.action.KEY", "processLog.action.user.KEY" and
 * "processLog.actionType.KEY".
 */
public enum ProcessLogAction {
    commit(1),
    stepBack(2),
    stepStop(3),
    stepBackToSender(4),
    colStepBackToSender(5),
    colStepBackToPoint(6),
    resurgenceProcess(7),
    insertPeople(8),
    deletePeople(9),
    colAssign(10),
    inform(11),
    addNode(12),
    deleteNode(13),
    replaceNode(14),
    replaceNode_SysAuto(15),
    transfer(16),
    passRound(17),
    addMoreSign(18),
    changeNodePolicy(19),
    processMode(20),
    nodeproperties(21),
    deadTerm(22),
    nodeLimitTime(23),
    insertCustomDealWith(24),
    processColl(25),
    processEdoc(26),
    infoOption(27),
    addAttachment(28),
    updateAttachment(29),
    updateAttachmentOnline(30),
    deleteAttachment(31),
    triggerFlowSuccess(32),
    triggerFlowFail(33),
    triggerUnflowSuccess(34),
    triggerUnflowFail(35),
    triggerFillbackSuccess(36),
    triggerFillbackFail(37),
    createMemberSuccess(38),
    createMemberFail(39),
    updateMemberSuccess(40),
    updateMemberFail(41),
    createVjoinSuccess(42),
    createVjoinFail(43),
    updateVjoinAccountSuccess(44),
    updateVjoinAccountFail(45),
    createVjoinMemberSuccess(46),
    createVjoinMemberFail(47),
    updateVjoinMemberSuccess(48),
    updateVjoinMemberFail(49);

    private final int key;

    ProcessLogAction(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * What a processEdoc entry did to the document; the key is passed as the entry's first
     * parameter (param0), which picks the text "processLog.action.edoc.PARAM0".
     */
    public enum ProcessEdocAction {
        modifyBody(1),
        Body(2),
        bodyFromRed(3),
        signed(4);

        private final int key;

        ProcessEdocAction(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }
}
