package unix.utils.credentials;

/**
 * A user's password field with its shadow ageing values.
 * The type is the account type of PasswordManager.getAccountType.
 */
public abstract class Password {

	protected int type;
	protected boolean empty;

	private String passwordHash;
	private boolean sameAsUsername;

	private Long shadowLastChange;
	private Long shadowMin;
	private Long shadowMax;
	private Long shadowWarning;
	private Long shadowInactive;
	private Long shadowExpire;
	private Long shadowFlag;

	/**
	 * Returns true when the clear text value gives this password hash.
	 */
	public abstract boolean equals(String value);

	public abstract String getEncryptionType();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isEmpty() {
		return empty;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
		this.empty = passwordHash == null || passwordHash.equals("");
	}

	public boolean isSameAsUsername() {
		return sameAsUsername;
	}

	public void setSameAsUsername(boolean sameAsUsername) {
		this.sameAsUsername = sameAsUsername;
	}

	public Long getShadowLastChange() {
		return shadowLastChange;
	}

	public void setShadowLastChange(Long shadowLastChange) {
		this.shadowLastChange = shadowLastChange;
	}

	public Long getShadowMin() {
		return shadowMin;
	}

	public void setShadowMin(Long shadowMin) {
		this.shadowMin = shadowMin;
	}

	public Long getShadowMax() {
		return shadowMax;
	}

	public void setShadowMax(Long shadowMax) {
		this.shadowMax = shadowMax;
	}

	public Long getShadowWarning() {
		return shadowWarning;
	}

	public void setShadowWarning(Long shadowWarning) {
		this.shadowWarning = shadowWarning;
	}

	public Long getShadowInactive() {
		return shadowInactive;
	}

	public void setShadowInactive(Long shadowInactive) {
		this.shadowInactive = shadowInactive;
	}

	public Long getShadowExpire() {
		return shadowExpire;
	}

	public void setShadowExpire(Long shadowExpire) {
		this.shadowExpire = shadowExpire;
	}

	public Long getShadowFlag() {
		return shadowFlag;
	}

	public void setShadowFlag(Long shadowFlag) {
		this.shadowFlag = shadowFlag;
	}
}
