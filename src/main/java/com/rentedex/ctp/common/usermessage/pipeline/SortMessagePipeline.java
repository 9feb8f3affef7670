/*
 * Wraps a MessagePipeline so the manager's init can sort pipelines by ascending getSortId.
 */
package com.rentedex.ctp.common.usermessage.pipeline;

class SortMessagePipeline implements Comparable<SortMessagePipeline> {
    private MessagePipeline messagePipeline;

    public SortMessagePipeline(MessagePipeline messagePipeline){
        this.messagePipeline = messagePipeline;
    }
    
    public MessagePipeline getMessagePipeline() {
        return messagePipeline;
    }

    public int compareTo(SortMessagePipeline o) {
        // Compares the boxed sortIds. Collections.sort is stable, so pipelines with equal ids keep
        // the order in which the bean map returned them.
        return new Integer(messagePipeline.getSortId()).compareTo(o.getMessagePipeline().getSortId());
    }

}
