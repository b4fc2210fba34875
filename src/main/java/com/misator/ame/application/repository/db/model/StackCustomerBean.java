/*
 * Maps one stack_customer row as StackCustomerDaoImpl reads and writes it: a stack ID and its
 * creation type string. The no-argument constructor leaves both fields null. toString prints both,
 * and that is how inserts appear in the DAO's log.
 */
package com.misator.ame.application.repository.db.model;

public class StackCustomerBean {
	private String stackID;
    private String createtype;
    
	public StackCustomerBean() {
		super();
	}
	
	public StackCustomerBean(String stackID, String createtype) {
		super();
		this.stackID = stackID;
		this.createtype = createtype;
	}

	public String getStackID() {
		return stackID;
	}

	public void setStackID(String stackID) {
		this.stackID = stackID;
	}

	public String getCreatetype() {
		return createtype;
	}

	public void setCreatetype(String createtype) {
		this.createtype = createtype;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("StackCustomerBean [stackID=").append(stackID).append(", createtype=").append(createtype)
				.append("]");
		return builder.toString();
	}

}
