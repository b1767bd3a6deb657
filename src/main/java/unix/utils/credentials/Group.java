package unix.utils.credentials;

import java.util.List;

/**
 * A group read from the group data, with the names of its members.
 */
public class Group {

	private Long gid;
	private String name;
	private List users;

	public Long getGid() {
		return gid;
	}

	public void setGid(Long gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getUsers() {
		return users;
	}

	public void setUsers(List users) {
		this.users = users;
	}
}
