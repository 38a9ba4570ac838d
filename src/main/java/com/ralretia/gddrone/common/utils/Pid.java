package com.ralretia.gddrone.common.utils;

/**
 * PID controller whose output is centred on 128 and clamped, by default, to 68..188.
 */
public class Pid {


    String pidTag;

    float error; /* Error */
    float preError;
    float integ; /* Integral */

    float deriv; /* Derivative */
    float desired; /* Desired */
    float kp; /* proportional gain */
    float ki; /* integral gain */
    float kd; /* derivative gain */
    float outP; /* proportional output (debugging) */
    float outI; /* integral output (debugging) */
    float outD; /* derivative output (debugging) */

    /* anti-windup limits */
    float iLimitLow; /* integrator limit low */
    float iLimitHigh; /* integrator limit high */

    /* derivative output limits */
    float DLimitLow; /* derivative limit low */
    float DLimitHigh; /* derivative limit high */

    float dt; /* delta-time in seconds */

    /* PID output limits */
    float outputLimitLow; /* PID output limit low (rc offset) */
    float outputLimitHigh; /* PID output limit high (rc offset) */


    public final static String TAG = "Pid";

    public void setPidTag(String pidTag) {
        this.pidTag = pidTag;
    }

    public void setPidParam(float kp,float ki,float kd){
        this.kp = kp;
        this.ki = ki;
        this.kd = kd;
    }

    public void setDesired(float desired){
        this.desired = desired;
    }

    public void setiLimit(float low,float high){
        this.iLimitLow = low;
        this.iLimitHigh = high;
    }

    public void setOutputLimit(float low,float high){
        this.outputLimitLow = low;
        this.outputLimitHigh = high;
    }

    /**
     * Resets the state and also the gains and limits, so setPidParam and the other setters must be
     * called after this.
     */
    public void pidInit(){
        error=0.0f;
        preError=0.0f;
        integ=0.0f;
        deriv=0.0f;
        desired=0.0f;
        kp=0.0f;
        ki=0.0f;
        kd=0.0f;
        iLimitLow=-1000;
        iLimitHigh=1000;
        DLimitLow=-40.0f;
        DLimitHigh=40;
        dt=0.05f;
        outputLimitLow=68;
        outputLimitHigh=188;
    }
    /**
     * When updateError is false, the previous error is reused, so the integral keeps accumulating
     * it.
     */
    public float pidUpdate(float measured,boolean updateError) {

        float output=0.0f;

        if(updateError)
            error=(desired-measured);

        integ+=(error*dt);
        if(integ>iLimitHigh)
            integ=iLimitHigh;
        else if (integ<iLimitLow)
            integ=iLimitLow;

        // On the first step the derivative is 0, which avoids a spike. Any step that follows an
        // exact zero error is treated the same way.
        if(preError==0.0f)
            preError=error;

        deriv=(error-preError)/dt;

        outP = kp * error;
        outI = ki * integ;
        outD = kd * deriv;

        // Constrain D to derivative limit high/low
        if( outD > DLimitHigh ) outD = DLimitHigh;
        else if( outD < DLimitLow ) outD = DLimitLow;

        output=128+outP+outI+outD;

        // Constrain output to outputLimit high/low
        if(output<outputLimitLow)
            output=outputLimitLow;

        if(output>outputLimitHigh)
            output=outputLimitHigh;

        android.util.Log.e(TAG,pidTag+">> error:"+error+" outP:"+outP+" outD:"+outD +" output:"+output);
        preError=error;
        return output;
    }

    /**
     * Clears state only. Gains, limits and desired are kept.
     */
    public void pidReset(){
        error=0.0f;
        preError=0.0f;
        integ=0.0f;
        deriv=0.0f;
    }
}
