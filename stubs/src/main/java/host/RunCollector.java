/*
 * Does the host framework's part, which cannot be had here: loads a collector, hands it its
 * parameters, calls executeV2 and prints the tables it returns.
 *
 * Usage: RunCollector <collector class> [NAME=VALUE ...]
 */
package host;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RunCollector {

	public static void main(String[] args) throws Exception {
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			Vector values = collector.getParameterValues(args[i].substring(0, eq));
			values.add(args[i].substring(eq + 1));
			collector.setParameterValues(args[i].substring(0, eq), values);
		}
		Message[] tables;
		try {
			tables = collector.executeV2();
		} catch (LocalizedException e) {
			System.err.println(e.getMessage());
			System.exit(1);
			return;
		}
		for (int t = 0; t < tables.length; t++) {
			System.out.println(tables[t].getTable());
			Vector data = tables[t].getDataVector();
			for (int r = 0; r < data.size(); r++) {
				List cells = new ArrayList();
				Object[] row = (Object[]) data.get(r);
				for (int c = 0; c < row.length; c++) {
					cells.add(String.valueOf(row[c]));
				}
				System.out.println(String.join(" | ", cells));
			}
		}
	}
}
