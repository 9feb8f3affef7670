package net.brirozo.bpm.definition;

/**
 * 条件路由：按连线条件只走一条（或选中的）分支，分支与合并都为 XOR。
 */
public class BPMConRouter extends BPMActivity {

    static final long serialVersionUID = 1L;

    public BPMConRouter(String id, String name) {
        super(id, name);
    }

    @Override
    public int getBPMObjectType() {
        return ObjectName.BPMConRouter;
    }

    @Override
    public int getJoinMode() {
        return JOINMODE_XOR;
    }

    @Override
    public int getSplitMode() {
        return SPLITMODE_XOR;
    }
}
