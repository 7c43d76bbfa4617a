/*
 * Builds Contract.Program entries from schedule XML. A program start element creates
 * currentProgram from its attributes and computes its time window, and programTitle and
 * programDescription elements store their text. The program end element adds the program to the
 * list when it survived parsing and has a title. Title, description and currentProgram are cleared
 * at every program end, so nothing carries into the next program.
 */
package org.pritetix.io.feed;

import android.content.Context;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.pritetix.app.FileManager;
import org.pritetix.common.Stoppable;
import org.pritetix.provider.Contract.Program;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import org.pritetix.provider.Contract;
public class ProgramHandler extends FeedHandler {

    private DateFormat dateFormat;
    private List<Contract.Program> programs = new ArrayList<Contract.Program>();
    private Contract.Program currentProgram;
    private String programTitle;
    private String programDescription;
    private Context context;
    /**
     * Supplied by the caller and copied unchanged onto every program.
     */
    private String feedDate;

    public ProgramHandler(Context context, Stoppable stoppable, String service, boolean rtl, DateFormat dateFormat, String feedDate) {
        super(stoppable, service, rtl);
        this.dateFormat = dateFormat;
        this.context = context;
        this.feedDate = feedDate;
    }

    public List<Contract.Program> getPrograms() {
        return programs;
    }

    protected void startElement(String name, XmlPullParser xpp) throws IOException, XmlPullParserException {
        if (name.equalsIgnoreCase("program")) {
            String id = xpp.getAttributeValue(null, "id");
            String duration = xpp.getAttributeValue(null, "duration");
            String dateString = xpp.getAttributeValue(null, "date");
            String url = xpp.getAttributeValue(null, "url");
            currentProgram = new Contract.Program();
            currentProgram.rtl = mRtl;
            currentProgram.service = mServiceCode;
            currentProgram.programId = id;
            currentProgram.url = url;
            currentProgram.feedDate = feedDate;
            // A program without a url gets no local file name.
            if (url != null) {
                currentProgram.file = FileManager.fileNameFromUrl(url);
            }
            try {
                // timeTo is timeFrom plus duration seconds: a date of 10:00 with a duration of
                // 1800 gives 10:30.
                int durationInt = Integer.parseInt(duration);
                Date date = dateFormat.parse(dateString);
                currentProgram.timeFrom = date.getTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.SECOND, durationInt);
                currentProgram.timeTo = calendar.getTimeInMillis();
            } catch (ParseException | NumberFormatException e) {
                // An unparseable date or duration discards the program. Title and description are
                // cleared when each program element ends.
                currentProgram = null;
            }
        } else if (name.equalsIgnoreCase("programTitle")) {
            // Title and description are held in fields and copied onto the program only at its end
            // element.
            programTitle = xpp.nextText();
        } else if (name.equalsIgnoreCase("programDescription")) {
            programDescription = xpp.nextText();
        }
    }

    protected void endElement(String name) {
        if (name.equalsIgnoreCase("program")) {
            // A program without a title is dropped; a missing description is stored as null.
            if (currentProgram != null && programTitle != null) {
                currentProgram.title = programTitle;
                currentProgram.description = programDescription;
                programs.add(currentProgram);
            }
            currentProgram = null;
            programTitle = null;
            programDescription = null;
        }
    }
}
