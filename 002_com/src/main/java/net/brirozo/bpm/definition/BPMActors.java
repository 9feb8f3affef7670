/*
 * Holds an ordered, duplicate-allowing list of BPMActor entries for one definition object,
 * together with a parent reference, an assignment rule code and a review flag. The list is exposed
 * directly by getActorList, so callers share and can mutate it, and the copy constructor copies
 * references, leaving both holders pointing to the same actor objects.
 */
package net.brirozo.bpm.definition;

import java.security.acl.Acl;
import java.util.ArrayList;
import java.util.List;

public class BPMActors extends BPMObject {
    static final long serialVersionUID = 1L;
    private BPMObject parent = null;
    /**
     * Raw list; checkId casts every element to BPMActor, so other objects added through
     * setActorList or addAll make it throw ClassCastException.
     */
    private List actors = new ArrayList();
    private int assignRule;
    private Acl acl;
    public static final int ASSIGN_RULE_ENGINE = 0;
    public static final int ASSIGN_RULE_MENUAL = 1;
    public static final int ASSIGN_RULE_CLAIM = 2;
    private boolean needReview;

    public BPMActors() {
        super("id", "name");
        assignRule = ASSIGN_RULE_ENGINE;
        needReview = false;
    }

    /**
     * Copies the list's contents, not the actors inside it; parent is not copied and stays null.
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
     * Counts actors with exactly this id, so 0 means the id is free and more than 1 means
     * duplicates; a null id gives 0, while an actor whose own id is null throws.
     */
    public int checkId(String id) {
        int num = 0;
        for (int i = 0; i < actors.size(); i++) {
            if (((BPMActor) actors.get(i)).getId().equals(id)) {
                num++;
            }
        }
        return num;
    }

    public BPMObject getParent() {
        return parent;
    }

    public void setParent(BPMObject parent) {
        this.parent = parent;
    }

    public void addActor(BPMActor actor) {
        actors.add(actor);
    }

    public List getActorList() {
        return actors;
    }

    public void setActorList(ArrayList list) {
        actors = list;
    }

    public void removeActor(BPMActor actor) {
        actors.remove(actor);
    }

    public void removeAll() {
        actors.clear();
    }

    public void addAll(ArrayList actorList) {
        for (int i = 0; i < actorList.size(); i++) {
            actors.add(actorList.get(i));
        }
    }

    public boolean isNeedReview() {
        return needReview;
    }

    public void setAssignRule(int assignRule) {
        this.assignRule = assignRule;
    }

    public void setNeedReview(boolean needReview) {
        this.needReview = needReview;
    }
}
