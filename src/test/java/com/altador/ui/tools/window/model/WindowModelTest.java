/*
 * Builds a three-level tree of window nodes and walks it with a visitor that renders the whole
 * tree into one StringBuilder.
 */
package com.altador.ui.tools.window.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WindowModelTest {

	@Test
	public void visitorWalksDirectoriesAndWindows()
	{
		DirectoryNode root = new DirectoryNode();
		root.setLabel("Root");
		DirectoryNode sales = new DirectoryNode();
		sales.setLabel("Sales");
		// Parent and child links are set separately here, and the visitor reads both: children to
		// descend, and the parent for the label after "under".
		sales.setParent(root);
		root.getChildren().add(sales);
		ExecWindowNode orders = new ExecWindowNode();
		orders.setLabel("Orders");
		orders.setPath("sales/orders");
		orders.setParent(sales);
		sales.getChildren().add(orders);

		IWindowVisitor visitor = new IWindowVisitor()
		{
			public Object visit(DirectoryNode directoryNode, Object obj)
			{
				StringBuilder sb = (StringBuilder) obj;
				sb.append("[").append(directoryNode.getLabel());
				for (IWindowNode child : directoryNode.getChildren())
				{
					// Each child's accept calls back the matching visit overload with the same
					// builder, so the output nests in tree order.
					child.accept(this, sb);
				}
				return sb.append("]");
			}

			public Object visit(ExecWindowNode execWindowNode, Object obj)
			{
				return ((StringBuilder) obj).append(" ").append(execWindowNode.getLabel()).append("=")
						.append(execWindowNode.getPath()).append(" under ").append(execWindowNode.getParent().getLabel());
			}
		};

		assertEquals("[Root[Sales Orders=sales/orders under Sales]]", root.accept(visitor, new StringBuilder()).toString());
	}
}
