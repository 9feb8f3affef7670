/*
 * Plain holder for a node's id, name, description and batch number in public fields; toString
 * prints id, name and batch but leaves out desc.
 */
package net.brirozo.bpm.engine.wapi;

public class NodeInfo {
	public String id;
	public String name;
	public String desc;
	public int batch;
	public String toString(){
		StringBuilder s = new StringBuilder();
		s.append("NodeInfo: ");
		s.append("id").append("=").append(id).append(" ");
		s.append("name").append("=").append(name).append(" ");
		s.append("batch").append("=").append(batch);
		return s.toString();
	}
	
	public String getDesc() {
		return desc;
	}
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	
}
