/*
 * Groups the BPMActor entries of a node with an assignment rule (engine, manual dispatch or
 * automatic claim) and a review flag. Actors are kept in an untyped list that callers can replace
 * or read directly, and checkId counts entries by id.
 */
package net.brirozo.bpm.definition;

import java.security.acl.Acl;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BPMActors extends BPMObject {
    static final long serialVersionUID = 1L;
    private BPMObject parent = null;
    /**
     * Raw list; checkId casts each element to BPMActor, so only BPMActor objects may be added.
     */
    private List actors = new ArrayList();
    private int assignRule;
    private java.security.acl.Acl acl;

    public static final int ASSIGN_RULE_ENGINE = 0;
    public static final int ASSIGN_RULE_MENUAL = 1; // 手工派单
    public static final int ASSIGN_RULE_CLAIM = 2; // 自动竞争
    private boolean needReview = false;

    public BPMActors() {
        super("id", "name");
        assignRule = ASSIGN_RULE_ENGINE;
    }

    /**
     * Copies the list entries, not the actors, so both groups share the same BPMActor objects;
     * parent and acl start null.
     */
    public BPMActors(BPMActors actors) {
        super(actors.getId(), actors.getName());
        assignRule = actors.assignRule;
        needReview = actors.needReview;
        this.actors.addAll(actors.actors);
    }

    @Override
    public int getBPMObjectType() {
        return 14;
    }

    /**
     * Counts actors with the given id: 0 when absent, above 1 for duplicates.
     */
    public int checkId(String id) {
        int num = 0;
        for (int i = 0; i < actors.size(); i++) {
            if(((BPMActor)actors.get(i)).getId().equals(id)){
                num++;
            }

        }
        return num;
    }

    public BPMObject getParent() {
        return parent;
    }

    public void setParent(BPMObject object) {
        parent = object;
    }

    public void addActor(BPMActor actor) {
        actors.add(actor);
    }

    public List getActorList() {
        return actors;
    }

    /**
     * Keeps the caller's list object, so later changes through either reference are shared.
     */
    public void setActorList(ArrayList actorList) {
        this.actors = actorList;
    }

    public void removeActor(BPMActor actor) {
        actors.remove(actor);
    }

    public void removeAll() {
        actors.clear();
    }

    public void addAll(ArrayList actorList) {
        for (int i = 0; i < actorList.size(); i++)
            actors.add(actorList.get(i));
    }

    public boolean isNeedReview() {
        return needReview;
    }

    public void setAssignRule(int rule) {
        assignRule = rule;
    }

    public void setNeedReview(boolean needReview) {
        this.needReview = needReview;
    }

    @Override
    public Map<String, String> getBpmObjectDefaultAttr() {
        // Returns null, unlike BPMActor, which lists its default keys.
        return null;
    }
}
