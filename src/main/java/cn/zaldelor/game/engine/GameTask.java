package cn.zaldelor.game.engine;

/**
 * A task of the player's: its id, progress (status and paramer), whether it is shown, and the name
 * and descriptions the scripts give it.
 */
public class GameTask {
	/**
	 * No range is checked on any field.
	 */
	private int id, status, paramer;
	private boolean show;
	private String name;
	private String[] descs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getParamer() {
		return paramer;
	}

	public void setParamer(int paramer) {
		this.paramer = paramer;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getDescs() {
		return descs;
	}

	/**
	 * Keeps the caller's array, not a copy. Changes to it, or to what getDescs returns, show in
	 * the task.
	 */
	public void setDescs(String[] descs) {
		this.descs = descs;
	}
}
