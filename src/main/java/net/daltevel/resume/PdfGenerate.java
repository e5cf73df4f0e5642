/*
 * Lays out a résumé on a single A4 PDF page and saves it to the app cache. go copies the resume's
 * fields into parallel string lists per section, then runs a measuring pass (measureHeight) that
 * splits each content text into paragraphs and wrapped lines, records each line's character count
 * and sums vertical space in abstract line units into lineCount. The usable page height is then
 * divided by that total, so the spacing scales with the amount of content to fit within one page.
 * The draw methods then advance the shared baseline height by the matching units and cut each line
 * out of the content using the recorded counts. All layout state lives in static fields that go
 * sets up, so the helpers only work during a call to go.
 */
package net.daltevel.resume;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;

import net.daltevel.GlobalApplication;
import net.daltevel.R;

public class PdfGenerate {
    /**
     * Created anew by each go call and read by every draw helper; calls to go must not overlap,
     * since they share these statics.
     */
    private static Canvas pageCanvas;
    private static Paint linePaint;
    private static TextPaint titlePaint;
    private static TextPaint secondTitlePaint;
    private static TextPaint thirdTitlePaint;
    private static TextPaint contentTitlePaint;
    /**
     * A4 in PDF points (1/72 inch), the canvas coordinate unit; START_POSITION and END_POSITION
     * leave 30-point side margins, and END_POSITION is the anchor for right-aligned text.
     */
    private static final float PAGE_WIDTH = 595;
    private static final float PAGE_HEIGHT = 842;
    private static final float START_POSITION = 30;
    private static final float INNER_START_POSITION = 40;
    private static final float END_POSITION = 565;
    private static final float LINE_MARGIN = 7;
    /**
     * HEADER_MARGIN is both the name's baseline and the top of the scaled area; FOOTER_MARGIN is
     * kept free at the bottom when heightPerShare is derived.
     */
    private static final float HEADER_MARGIN = 50;
    private static final float FOOTER_MARGIN = 30;
    /**
     * Photo box 50 wide and 70 tall, with its right edge on END_POSITION and its top 20 points
     * from the page top.
     */
    private static final float IMAGE_TOP = 20;
    private static final float IMAGE_HEIGHT = 70;
    private static final float IMAGE_WIDTH = 50;
    /**
     * Vertical advances in line units rather than points; multiplying by heightPerShare turns them
     * into points, so only their ratios fix the spacing.
     */
    private static final float segmentHeight = 1.3f;
    private static final float phoneAndEmailHeight = 0.8f;
    private static final float firstParagraphHeight = 0.5f;
    private static final float innerSegmentHeight = 0.9f;
    private static final float innerParagraphHeight = 0.7f;
    private static final float addressHeight = 0.7f;

    /**
     * Characters that must not begin a wrapped line; measureHeight pulls one such character back
     * onto the end of the previous line.
     */
    private static final Character[] punctuationList={',', '.', ':', ';', '!', '?', '-', '*', '_', ')', ']', '}', '>', '。', '，', '？', '！', '、', '；', '：', '”', '’', '）', '…', '·', '》', '>','】','—'};
    private static BreakIterator boundary;

    /**
     * heightPerShare is points per line unit, lineWidth the wrap width (535 points), height the
     * current baseline y and lineCount the total units measured.
     */
    private static float heightPerShare;
    private static float lineWidth;
    private static float height;
    private static float lineCount = 0;

    /**
     * Section headings passed to drawTitles, and labels put before each line of the skills text.
     */
    private static String educationTitle = "教育经历";
    private static String workTitle = "实习经历";
    private static String projectTitle = "社团活动及项目经历";
    private static String awardTitle = "获奖情况";
    private static String otherTitle = "技能与特长";
    private static String languageTitle = "语言：";
    private static String skillTitle = "计算机能力：";
    private static String certificateTitle = "职业资格：";

    /**
     * Writes the PDF to cache.pdf in the app cache and returns that file, or null when the write
     * fails. Any existing file with that name is overwritten.
     */
    public static File go(Context context, Resources resources, Resume resume, Bitmap image){
        // Everything is drawn on page 0 alone, so the vertical scaling below is what keeps the
        // content on one page.
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        PrintedPdfDocument pdfDocument = new PrintedPdfDocument(context,builder.build());
        PdfDocument.Page page = pdfDocument.startPage(0);
        pageCanvas = page.getCanvas();

        linePaint = new Paint();
        linePaint.setColor(resources.getColor(R.color.black));
        linePaint.setStrokeWidth(1);

        titlePaint = new TextPaint();
        titlePaint.setTypeface(ResourcesCompat.getFont(context,R.font.heitisc));
        titlePaint.setTextSize(14);
        titlePaint.setFakeBoldText(true);
        titlePaint.setColor(resources.getColor(R.color.black));

        secondTitlePaint = new TextPaint();
        secondTitlePaint.setTypeface(ResourcesCompat.getFont(context,R.font.heitisc));
        secondTitlePaint.setTextSize(10);
        secondTitlePaint.setFakeBoldText(true);
        secondTitlePaint.setColor(resources.getColor(R.color.black));

        thirdTitlePaint = new TextPaint();
        thirdTitlePaint.setTypeface(ResourcesCompat.getFont(context,R.font.heitisc));
        thirdTitlePaint.setTextSize(9);
        thirdTitlePaint.setFakeBoldText(true);
        thirdTitlePaint.setColor(resources.getColor(R.color.black));

        contentTitlePaint = new TextPaint();
        contentTitlePaint.setTypeface(ResourcesCompat.getFont(context,R.font.heitisc));
        contentTitlePaint.setTextSize(9);
        contentTitlePaint.setColor(resources.getColor(R.color.black));

        boundary = BreakIterator.getWordInstance();

        //姓名以及联系方式
        String name = resume.getName();
        // Phone and mail always form the first contact line; the address joins it only when the
        // second line already holds other items.
        String contactWay = resume.getPhone() + " | " + resume.getMail();
        // Collects position type, desired position and salary, joined by " | "; exitsOptional
        // records whether anything was added, so separators go only between items. With type 0,
        // empty position name and salary but address "X", the second line is just "X".
        String optionalWay = "";
        boolean exitsOptional = false;
        if (resume.getPositionType()!=0){
            optionalWay += resume.getPositionTypeName();
            exitsOptional=true;
        }

        if (!resume.getPositionName().equals("")){
            if (exitsOptional)
                optionalWay += " | ";
            optionalWay += "求职意向 " + resume.getPositionName();
            exitsOptional = true;
        }

        if (!resume.getSalary().equals("")){
            if (exitsOptional)
                optionalWay += " | ";
            optionalWay += "期望薪资 " + resume.getSalary();
            exitsOptional = true;
        }

        if (!exitsOptional){
            if (!resume.getAddress().equals("")) {
                optionalWay += resume.getAddress();
                exitsOptional = true;
            }
        }else {
            if (!resume.getAddress().equals("")) {
                contactWay += " | " + resume.getAddress();
            }
        }

        String languages = "";
        // Reset because lineCount is static; otherwise a second call would start from the last
        // total and squeeze the layout.
        lineCount = 0;

        int educationExperiencesNumber, workExperiencesNumber,  projectsNumber, awardNumber, otherNumber;
        // A null list counts as zero entries, so its section is skipped in both measuring and
        // drawing.
        educationExperiencesNumber = resume.getEducationalExperiences()==null ? 0 : resume.getEducationalExperiences().size();
        workExperiencesNumber = resume.getWorkExperiences() == null ? 0 : resume.getWorkExperiences().size();
        projectsNumber = resume.getProjects() == null ? 0 : resume.getProjects().size();
        awardNumber = resume.getAwards() == null ? 0 : resume.getAwards().size();
        otherNumber = resume.getOtherNames() == null ? 0 : resume.getOtherNames().size();

        ArrayList<String> education = new ArrayList<String>();
        ArrayList<String> educationStartTimes = new ArrayList<String>();
        ArrayList<String> educationMajor = new ArrayList<String>();
        ArrayList<String> educationCity = new ArrayList<String>();
        ArrayList<String> educationContent = new ArrayList<String>();

        // Each section is split into parallel lists indexed by entry; the draw methods read index
        // i of every list together.
        for (int i=0;i<educationExperiencesNumber; ++i){
            EducationalExperience educationalExperience = resume.getEducationalExperiences().get(i);
            education.add(educationalExperience.getCollege());
            educationMajor.add(educationalExperience.getProfession() + " " + educationalExperience.getStage());
            educationStartTimes.add(educationalExperience.getStartTime() + " - " + educationalExperience.getEndTime());
            educationCity.add(educationalExperience.getCity());
            educationContent.add(educationalExperience.getContent());
        }

        ArrayList<String> work = new ArrayList<String>();
        ArrayList<String> workStartTimes = new ArrayList<String>();
        ArrayList<String> workStage = new ArrayList<String>();
        ArrayList<String> workCity = new ArrayList<String>();
        ArrayList<String> workContent = new ArrayList<String>();
        for (int i=0;i<workExperiencesNumber; ++i){
            WorkExperience workExperience = resume.getWorkExperiences().get(i);
            work.add(workExperience.getCompanyName());
            workStage.add(workExperience.getPosition() + " " + workExperience.getDepartment());
            workStartTimes.add(workExperience.getStartTime() + " - " + workExperience.getEndTime());
            workCity.add(workExperience.getCity());
            workContent.add(workExperience.getContent());
        }

        ArrayList<String> project = new ArrayList<String>();
        ArrayList<String> projectStartTimes = new ArrayList<String>();
        ArrayList<String> projectCity = new ArrayList<String>();
        ArrayList<String> projectJob = new ArrayList<String>();
        ArrayList<String> projectContent = new ArrayList<String>();
        for (int i=0;i<projectsNumber; ++i){
            Project projectExperience = resume.getProjects().get(i);
            project.add(projectExperience.getName());
            projectStartTimes.add(projectExperience.getStartTime() + " - " + projectExperience.getEndTime());
            projectCity.add(projectExperience.getCity());
            projectJob.add(projectExperience.getJob());
            projectContent.add(projectExperience.getContent());
        }

        ArrayList<String> award = new ArrayList<String>();
        ArrayList<String> awardTime = new ArrayList<String>();
        for (int i=0;i<awardNumber; ++i){
            Award aAward = resume.getAwards().get(i);
            award.add(aAward.getName());
            awardTime.add(aAward.getTime());
        }

        ArrayList<String> other = new ArrayList<String>();
        StringBuilder intro = new StringBuilder();
        // Each skills field that is present becomes one labelled line ending in '\n', so
        // measureHeight treats it as its own paragraph.
        String temp=resume.getLanguages();
        if (temp!=null&&temp.length()>0) {
            languages += languageTitle;
            languages += temp;
            languages += '\n';
        }
        temp=resume.getComputer();
        if (temp!=null&&temp.length()>0) {
            languages += skillTitle;
            languages += temp;
            languages += '\n';
        }
        temp=resume.getCertificates();
        if (temp!=null&&temp.length()>0) {
            languages += certificateTitle;
            languages += temp;
            languages += '\n';
        }

        // Other inputs are read at the same index as other names, so that list needs at least as
        // many entries.
        for (int i = 0; i< otherNumber; ++i){
            intro.append(resume.getOtherNames().get(i)).append("：").append(resume.getOtherInputs().get(i)).append('\n');
        }

        languages += intro.toString();
        other.add(languages);

        // Per section: entry, then paragraph, then line lengths in characters, filled by
        // measureHeight and consumed by drawParagraphs.
        ArrayList<ArrayList<ArrayList<Integer>>> educationPosition=new ArrayList<ArrayList<ArrayList<Integer>>>();
        ArrayList<ArrayList<ArrayList<Integer>>> workPosition=new ArrayList<ArrayList<ArrayList<Integer>>>();
        ArrayList<ArrayList<ArrayList<Integer>>> projectPosition=new ArrayList<ArrayList<ArrayList<Integer>>>();
        ArrayList<ArrayList<ArrayList<Integer>>> awardPosition=new ArrayList<ArrayList<ArrayList<Integer>>>();
        ArrayList<ArrayList<ArrayList<Integer>>> otherPosition=new ArrayList<ArrayList<ArrayList<Integer>>>();

        //确认Y开始位置
        lineWidth=END_POSITION - START_POSITION;
        height = HEADER_MARGIN;
        //确认行数
        lineCount += phoneAndEmailHeight;
        lineCount += addressHeight;

        if (educationExperiencesNumber>0){
            // Education uses the smaller innerSegmentHeight before its heading, as
            // drawEducationExperiences passes it to drawTitles.
            lineCount += innerSegmentHeight + firstParagraphHeight;
            measureHeight(educationExperiencesNumber,educationContent,educationPosition);
        }

        if (workExperiencesNumber>0){
            lineCount += segmentHeight + firstParagraphHeight;
            measureHeight(workExperiencesNumber,workContent,workPosition);
        }

        if (projectsNumber>0){
            lineCount += segmentHeight + firstParagraphHeight;
            measureHeight(projectsNumber,projectContent,projectPosition);
        }

        if (awardNumber>0){
            lineCount += segmentHeight + firstParagraphHeight;
            // One line per award, matching the single row drawAwards draws for each.
            lineCount += innerParagraphHeight * awardNumber;
        }

        if (languages.length()>0){
            lineCount += segmentHeight + firstParagraphHeight;
            // measureHeight adds a title row and a stage row for its one entry, but drawOther
            // draws neither, so those two units are taken back.
            measureHeight(1,other,otherPosition);
            lineCount -= innerSegmentHeight;
            lineCount -= innerParagraphHeight;
        }

        Log.e("count",""+lineCount);

        //输出名字
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Drawn before heightPerShare is known; the name sits at HEADER_MARGIN and needs no scaled
        // advance.
        pageCanvas.drawText(name, PAGE_WIDTH / 2, height, titlePaint);
        // Spreads the 762 points between the margins over all measured units; for example, 40
        // units give 19.05 points per unit.
        heightPerShare = (PAGE_HEIGHT - FOOTER_MARGIN - HEADER_MARGIN) / lineCount;
        height += heightPerShare * phoneAndEmailHeight;

        //输出联系方式
        contentTitlePaint.setTextAlign(Paint.Align.CENTER);
        pageCanvas.drawText(contactWay, PAGE_WIDTH / 2, height, contentTitlePaint);
        // Only drawn when it has content, but its units were counted anyway, so an absent line
        // leaves that space at the bottom.
        if (exitsOptional){
            height+=heightPerShare * addressHeight;
            pageCanvas.drawText(optionalWay, PAGE_WIDTH / 2, height, contentTitlePaint);
        }

        //输出教育经历
        drawEducationExperiences(educationExperiencesNumber, education, educationStartTimes, educationMajor, educationCity, educationContent, educationPosition);

        //输出工作经历
        drawWorkExperiences(workExperiencesNumber, work, workStartTimes, workStage, workCity, workContent, workPosition);

        //输出个人经历
        drawProjects(projectsNumber, project, projectJob, projectCity, projectStartTimes, projectContent, projectPosition);

        //输出获奖情况
        if (awardNumber>0) {
            drawAwards(awardNumber, award, awardTime, awardPosition);
        }

        //输出技能与特长
        if (languages.length()>0){
            drawOther(other, otherPosition);
        }

        // Scales the whole bitmap into the photo box at the top right, whatever its own size or
        // aspect ratio.
        if (image!=null){
            pageCanvas.drawBitmap(image,null,new RectF(END_POSITION - IMAGE_WIDTH, IMAGE_TOP, END_POSITION, IMAGE_TOP + IMAGE_HEIGHT),null);
        }

        // The page must be finished before writeTo, which PdfDocument refuses while a page is
        // open.
        pdfDocument.finishPage(page);

        File file = new File(GlobalApplication.getCacheStorage(), "cache.pdf");

        // On an IOException the trace is printed and null is returned, as no whole PDF was written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            pdfDocument.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }

        // Runs whether or not the write failed, releasing the document's native resources.
        pdfDocument.close();

        return file;
    }

    /**
     * Adds the units for each entry's title and stage rows, then splits its content at '\n' into
     * paragraphs and greedily wraps each one to lineWidth with contentTitlePaint. Each wrapped
     * line's length goes into position[i][paragraph], and each line adds innerParagraphHeight. The
     * lengths in a paragraph add up to its length without the '\n', which drawParagraphs relies
     * on.
     */
    private static void measureHeight(int number, ArrayList<String> content, ArrayList<ArrayList<ArrayList<Integer>>> position){
        String cutContent;
        String temp;
        for (int i=0;i<number; ++i){
            lineCount+=innerSegmentHeight;
            lineCount+=innerParagraphHeight;
            temp=content.get(i);

            Log.e("savedString",temp);

            int countP=0;
            position.add(new ArrayList<ArrayList<Integer>>());

            while(true){
                // With no '\n' left, the rest is one final paragraph whose last index is length-1;
                // an empty rest gives -1 and ends the loop. "ab\ncd" yields "ab", then "cd", then
                // stops, and a trailing '\n' adds no empty paragraph.
                int length=temp.indexOf('\n');
                if (length==-1){
                    length=temp.length()-1;
                    if (length==-1){
                        break;
                    }
                }
                // Excludes the '\n' from the paragraph text; in the last-paragraph case the final
                // character is real text and is kept.
                if (temp.charAt(length)=='\n')
                    cutContent=temp.substring(0,length);
                else
                    cutContent=temp.substring(0,length+1);
                temp=temp.substring(length+1);
                // An empty paragraph, as between two '\n', still gets an entry with no lines, so
                // drawParagraphs draws a lone bullet for it.
                position.get(i).add(new ArrayList<Integer>());

                while (cutContent.length()>0){
                    // breakText counts how many characters fit in lineWidth points when measured
                    // forward.
                    length= contentTitlePaint.breakText(cutContent,true,lineWidth,null);
                    boundary.setText(cutContent);
                    // Backs the break up to the start of the word it would split, unless that is
                    // offset 0, where a single word longer than the line is cut at the width
                    // instead.
                    if (!boundary.isBoundary(length) && boundary.preceding(length)!=0)
                        length=boundary.preceding(length);
                    // Keeps one closing punctuation mark on this line even if it runs slightly
                    // past the width, so the next line does not begin with it.
                    if (length < cutContent.length() && Arrays.asList(punctuationList).contains(cutContent.charAt(length))){
                        length++;
                    }
                    position.get(i).get(countP).add(length);
                    cutContent = cutContent.substring(length);
                    lineCount+=innerParagraphHeight;
                }
                countP++;
            }

            Log.e("paragraphCount",""+countP);
        }
    }

    private static void drawEducationExperiences(int number, ArrayList<String> title, ArrayList<String> time, ArrayList<String> stage, ArrayList<String> city, ArrayList<String> content, ArrayList<ArrayList<ArrayList<Integer>>> position){
        if (number > 0){
            // Education's heading gap is innerSegmentHeight, matching the units counted for it in
            // go.
            drawTitles(educationTitle, innerSegmentHeight);
        }

        for (int i = 0; i < number; ++i){
            // Each entry takes two rows: title with city right-aligned, then the stage line with
            // dates right-aligned.
            height += heightPerShare * innerSegmentHeight;
            pageCanvas.drawText(title.get(i), START_POSITION, height, thirdTitlePaint);
            // contentTitlePaint's alignment is shared state, so it is set before each drawText and
            // left at LEFT for drawParagraphs.
            contentTitlePaint.setTextAlign(Paint.Align.RIGHT);
            pageCanvas.drawText(city.get(i), END_POSITION, height, contentTitlePaint);
            height += heightPerShare * innerParagraphHeight;
            contentTitlePaint.setTextAlign(Paint.Align.LEFT);
            pageCanvas.drawText(stage.get(i), START_POSITION, height, contentTitlePaint);
            contentTitlePaint.setTextAlign(Paint.Align.RIGHT);
            pageCanvas.drawText(time.get(i), END_POSITION, height, contentTitlePaint);
            contentTitlePaint.setTextAlign(Paint.Align.LEFT);
            drawParagraphs(i,content,position);
        }
    }

    private static void drawWorkExperiences(int number, ArrayList<String> title, ArrayList<String> time, ArrayList<String> stage, ArrayList<String> city, ArrayList<String> content, ArrayList<ArrayList<ArrayList<Integer>>> position){
        if (number > 0){
            // Same rows as the education entries, but the heading gap is segmentHeight, matching
            // go.
            drawTitles(workTitle, segmentHeight);
        }

        for (int i = 0; i < number; ++i){
            height += heightPerShare * innerSegmentHeight;
            pageCanvas.drawText(title.get(i), START_POSITION, height, thirdTitlePaint);
            contentTitlePaint.setTextAlign(Paint.Align.RIGHT);
            pageCanvas.drawText(city.get(i), END_POSITION, height, contentTitlePaint);
            height += heightPerShare * innerParagraphHeight;
            contentTitlePaint.setTextAlign(Paint.Align.LEFT);
            pageCanvas.drawText(stage.get(i), START_POSITION, height, contentTitlePaint);
            contentTitlePaint.setTextAlign(Paint.Align.RIGHT);
            pageCanvas.drawText(time.get(i), END_POSITION, height, contentTitlePaint);
            contentTitlePaint.setTextAlign(Paint.Align.LEFT);
            drawParagraphs(i,content,position);
        }
    }

    /**
     * The second row holds the job rather than a stage, and the heading gap is segmentHeight.
     */
    private static void drawProjects(int number, ArrayList<String> title, ArrayList<String> job, ArrayList<String> city, ArrayList<String> time, ArrayList<String> content, ArrayList<ArrayList<ArrayList<Integer>>> position){
        if (number > 0){
            drawTitles(projectTitle, segmentHeight);
        }

        for (int i = 0; i < number; ++i){
            height += heightPerShare * innerSegmentHeight;
            pageCanvas.drawText(title.get(i), START_POSITION, height, thirdTitlePaint);
            contentTitlePaint.setTextAlign(Paint.Align.RIGHT);
            pageCanvas.drawText(city.get(i), END_POSITION, height, contentTitlePaint);
            height += heightPerShare * innerParagraphHeight;
            contentTitlePaint.setTextAlign(Paint.Align.LEFT);
            pageCanvas.drawText(job.get(i), START_POSITION, height, contentTitlePaint);
            contentTitlePaint.setTextAlign(Paint.Align.RIGHT);
            pageCanvas.drawText(time.get(i), END_POSITION, height, contentTitlePaint);
            contentTitlePaint.setTextAlign(Paint.Align.LEFT);
            drawParagraphs(i,content,position);
        }
    }

    /**
     * One row per award: a bullet and name on the left and the time right-aligned, each advancing
     * innerParagraphHeight.
     */
    private static void drawAwards(int number, ArrayList<String> title, ArrayList<String> time, ArrayList<ArrayList<ArrayList<Integer>>> position){
        drawTitles(awardTitle, segmentHeight);

        for (int i = 0; i < number; ++i){
            height += heightPerShare * innerParagraphHeight;
            contentTitlePaint.setTextAlign(Paint.Align.LEFT);
            pageCanvas.drawText("·"+title.get(i), START_POSITION, height, contentTitlePaint);
            contentTitlePaint.setTextAlign(Paint.Align.RIGHT);
            pageCanvas.drawText(time.get(i), END_POSITION, height, contentTitlePaint);
        }

    }

    /**
     * Draws only a heading and the skills paragraphs, with no title rows, which is why go
     * subtracts those units after measuring.
     */
    private static void drawOther(ArrayList<String> content,ArrayList<ArrayList<ArrayList<Integer>>> position){
        drawTitles(otherTitle,segmentHeight);
        contentTitlePaint.setTextAlign(Paint.Align.LEFT);
        drawParagraphs(0,content,position);

    }

    /**
     * Advances by header units, draws the heading, then draws a rule 7 points below its baseline
     * from x 28 to 567, slightly wider than the text margins.
     */
    private static void drawTitles(String title, float header){
        secondTitlePaint.setTextAlign(Paint.Align.LEFT);
        height += heightPerShare * header;
        pageCanvas.drawText(title, START_POSITION, height, secondTitlePaint);
        pageCanvas.drawLine(28, height + LINE_MARGIN, 567, height + LINE_MARGIN, linePaint);
        height += heightPerShare * firstParagraphHeight;
    }

    /**
     * Consumes content.get(ID) from the front: each recorded length cuts off one line, which is
     * drawn indented at INNER_START_POSITION. The list entry is overwritten with what remains, so
     * the lengths must be used in order and only once.
     */
    private static void drawParagraphs(int ID, ArrayList<String> content, ArrayList<ArrayList<ArrayList<Integer>>> position){
        Log.e("经历：",""+ID);
        for (int j=0;j<position.get(ID).size(); ++j){
            // The bullet shares the baseline of the paragraph's first line, which is one
            // innerParagraphHeight below the current height.
            pageCanvas.drawText("·", START_POSITION, height + heightPerShare * innerParagraphHeight, contentTitlePaint);
            Log.e("段落：",""+j);
            Log.e("size：",""+position.get(ID).get(j).size());
            for (int k=0; k<position.get(ID).get(j).size(); ++k){
                int number=position.get(ID).get(j).get(k);
                Log.e("position:",""+number);
                String cut = content.get(ID).substring(0,number);
                // Leading spaces are dropped from the drawn text only; the full recorded length is
                // still removed from the content.
                while (cut.startsWith(" ")){
                    cut=cut.substring(1);
                }
                content.set(ID,content.get(ID).substring(number));
                height+=heightPerShare * innerParagraphHeight;
                pageCanvas.drawText(cut,INNER_START_POSITION, height, contentTitlePaint);
            }
            // skip the line break that ended this paragraph
            if (content.get(ID).length()>0)
                content.set(ID,content.get(ID).substring(1));
        }
    }
}
