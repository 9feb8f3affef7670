package net.brirozo.bpm.engine.execute;

import net.brirozo.bpm.definition.BPMProcess;

// generated-skeleton
public class ProcessEngineImpl {


    public BPMCase getCase(Long arg0) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public BPMProcess getProcess(int arg0, String arg1) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
