/*
 * Holds a set of user search criteria: age, height and weight ranges, income, constellation,
 * degree, smoke, drink, pet and a maximum distance. A value of -1 marks a criterion as unset, and
 * a maximum distance of 300 is treated as no distance limit. The same fields feed three outputs.
 * The describe method builds a readable summary joined by " · ", setRequestParam appends the
 * active criteria as name/value pairs, and writeToParcel writes all thirteen ints. equals and
 * hashCode cover all thirteen fields, and a copy constructor lets a filter be edited without
 * touching the original.
 */
package com.alvevo.international.model.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.model.bean.protocol.IRequestParam;
import com.alvevo.international.util.ProfileUtils;

import java.util.ArrayList;

/**
 * Parcelable lets the filter travel between components, and IRequestParam lets its criteria be
 * appended to a request's parameter list.
 */
public class UserFilterEvent implements Parcelable, IRequestParam
{
    /**
     * Every criterion starts at -1 (unset) except maxDistance.
     */
    private int maxAge       = -1;
    private int minAge       = -1;
    private int maxHeight    = -1;
    private int minHeight    = -1;
    private int maxWeight    = -1;
    private int minWeight    = -1;
    private int income       = -1;
    private int constellation= -1;
    private int degree       = -1;
    private int smoke        = -1;
    private int drink        = -1;
    private int pet          = -1;
    /**
     * A value of 300 is the default; both describe and setRequestParam leave it out as not
     * filtering.
     */
    private int maxDistance  = 300;

    public UserFilterEvent()
    {

    }

    /**
     * Reads thirteen ints in the same order writeToParcel writes them.
     */
    protected UserFilterEvent(Parcel in)
    {
        this.maxAge = in.readInt();
        this.minAge = in.readInt();
        this.maxHeight = in.readInt();
        this.minHeight = in.readInt();
        this.maxWeight = in.readInt();
        this.minWeight = in.readInt();
        this.income = in.readInt();
        this.constellation = in.readInt();
        this.degree = in.readInt();
        this.smoke = in.readInt();
        this.drink = in.readInt();
        this.pet = in.readInt();
        this.maxDistance = in.readInt();
    }

    public static final Creator<UserFilterEvent> CREATOR = new Creator<UserFilterEvent>()
    {
        @Override
        public UserFilterEvent createFromParcel(Parcel source)
        {
            return new UserFilterEvent(source);
        }

        @Override
        public UserFilterEvent[] newArray(int size)
        {
            return new UserFilterEvent[size];
        }
    };

    /**
     * Copies all thirteen int fields, so later changes to the copy leave the source unchanged.
     */
    public UserFilterEvent(UserFilterEvent event)
    {
        this.maxAge = event.maxAge;
        this.minAge = event.minAge;
        this.maxHeight = event.maxHeight;
        this.minHeight = event.minHeight;
        this.income = event.income;
        this.constellation= event.constellation;
        this.degree = event.degree;
        this.maxWeight = event.maxWeight;
        this.minWeight = event.minWeight;
        this.smoke = event.smoke;
        this.drink = event.drink;
        this.pet = event.pet;
        this.maxDistance = event.maxDistance;
    }

    /**
     * Builds the summary text. Each included criterion is preceded by " · " only when something is
     * already in the builder, so the first one has no separator.
     */
    public String describe()
    {
        StringBuilder builder = new StringBuilder();
        // A range appears only when both bounds are set and max is strictly greater than min. For
        // example, 20 and 30 are passed to the age-scope resource string, while 25 and 25 are
        // omitted.
        if(maxAge != -1 && minAge != -1 && maxAge > minAge)
        {
            if(builder.length() > 0)
            {
                builder.append(" · ");
            }
            builder.append(App.getResString(R.string.unit_age_scope,minAge,maxAge));
        }
        if(maxHeight != -1 && minHeight != -1 && maxHeight > minHeight)
        {
            if(builder.length() > 0)
            {
                builder.append(" · ");
            }
            // For example, 160 and 180 give "160cm-180cm".
            builder.append(minHeight).append("cm-").append(maxHeight).append("cm");
        }
        if(maxWeight != -1 && minWeight != -1 && maxWeight > minWeight)
        {
            if(builder.length() > 0)
            {
                builder.append(" · ");
            }
            // For example, 50 and 70 give "50kg-70kg".
            builder.append(minWeight).append("kg-").append(maxWeight).append("kg");
        }

        // Income is included for any value other than -1, whereas the later criteria need a value
        // of zero or more.
        if(income != -1)
        {
            if(builder.length() > 0)
            {
                builder.append(" · ");
            }
            // The display name comes from ProfileUtils and is appended only when it is not empty.
            final String incomeName = ProfileUtils.getIncomeName(income);
            if(!TextUtils.isEmpty(incomeName))
            {
                builder.append(incomeName);
            }
        }

        // Constellation, degree, smoke, drink and pet each use a non-negative code, which
        // ProfileUtils turns into display text.
        if(constellation >= 0)
        {
            if(builder.length() > 0)
            {
                builder.append(" · ");
            }
            builder.append(ProfileUtils.getConstellationName(constellation));
        }

        if(degree >= 0)
        {
            if(builder.length() > 0)
            {
                builder.append(" · ");
            }
            builder.append(ProfileUtils.getDegreeFullName(degree));
        }

        if(smoke >= 0)
        {
            if(builder.length() > 0)
            {
                builder.append(" · ");
            }
            builder.append(ProfileUtils.getSmokeName(smoke));
        }

        if(drink >= 0)
        {
            if(builder.length() > 0)
            {
                builder.append(" · ");
            }
            builder.append(ProfileUtils.getDrinkFullName(drink));
        }
        if(pet >= 0)
        {
            if(builder.length() > 0)
            {
                builder.append(" · ");
            }
            builder.append(ProfileUtils.getPetFullName(pet));
        }
        // The distance is listed only when it is non-negative and not the 300 default; for
        // example, 50 gives "0km-50km".
        if(maxDistance >= 0 && maxDistance != 300)
        {
            if(builder.length() > 0)
            {
                builder.append(" · ");
            }
            builder.append("0km-").append(maxDistance).append("km");
        }

        // When no criterion produced text, the result is the "no limit" resource string.
        if(builder.length() == 0)
        {
            builder.append(App.getResString(R.string.str_no_limit));
        }

        return builder.toString();
    }

    public void setMaxAge(int maxAge)
    {
        this.maxAge = maxAge;
    }

    public int getMaxAge()
    {
        return maxAge;
    }

    public void setMinAge(int minAge)
    {
        this.minAge = minAge;
    }

    public int getMinAge()
    {
        return minAge;
    }

    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
    }

    public int getMaxHeight()
    {

        return maxHeight;
    }

    public void setMinHeight(int minHeight)
    {
        this.minHeight = minHeight;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the thirteen ints in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.maxAge);
        dest.writeInt(this.minAge);
        dest.writeInt(this.maxHeight);
        dest.writeInt(this.minHeight);
        dest.writeInt(this.maxWeight);
        dest.writeInt(this.minWeight);
        dest.writeInt(this.income);
        dest.writeInt(this.constellation);
        dest.writeInt(this.degree);
        dest.writeInt(this.smoke);
        dest.writeInt(this.drink);
        dest.writeInt(this.pet);
        dest.writeInt(this.maxDistance);
    }

    public int getMinHeight()
    {

        return minHeight;
    }

    public void setIncome(int income)
    {
        this.income = income;
    }

    /**
     * Two filters are equal only when all thirteen fields match, the same fields hashCode
     * combines.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        else if(o instanceof UserFilterEvent)
        {
            final UserFilterEvent event = (UserFilterEvent) o;
            if(this.maxAge != event.maxAge)
            {
                return false;
            }
            if(this.minAge != event.minAge)
            {
                return false;
            }
            if(this.maxHeight != event.maxHeight)
            {
                return false;
            }
            if(this.minHeight != event.minHeight)
            {
                return false;
            }
            if(this.maxWeight != event.maxWeight)
            {
                return false;
            }
            if(this.minWeight != event.minWeight)
            {
                return false;
            }
            if(this.income != event.income)
            {
                return false;
            }
            if(this.constellation != event.constellation)
            {
                return false;
            }
            if(this.degree != event.degree)
            {
                return false;
            }
            if(this.smoke != event.smoke)
            {
                return false;
            }
            if(this.drink != event.drink)
            {
                return false;
            }
            if(this.pet != event.pet)
            {
                return false;
            }
            if(this.maxDistance != event.maxDistance)
            {
                return false;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    public int getIncome()
    {

        return income;
    }

    public void setConstellation(int constellation)
    {
        this.constellation = constellation;
    }

    public int getConstellation()
    {
        return constellation;
    }

    public void setDegree(int degree)
    {
        this.degree = degree;
    }

    public int getDegree()
    {

        return degree;
    }

    /**
     * This setter and the weight, smoke, drink, pet and distance setters return this for chaining;
     * the age, height, income, constellation and degree setters return void.
     */
    public UserFilterEvent setMaxWeight(int weight)
    {
        this.maxWeight = weight;
        return this;
    }

    /**
     * Folds the same thirteen fields with the usual multiply-by-31 step, in declaration order, so
     * equal filters always give equal hashes.
     */
    @Override
    public int hashCode()
    {
        int result = maxAge;
        result = 31 * result + minAge;
        result = 31 * result + maxHeight;
        result = 31 * result + minHeight;
        result = 31 * result + maxWeight;
        result = 31 * result + minWeight;
        result = 31 * result + income;
        result = 31 * result + constellation;
        result = 31 * result + degree;
        result = 31 * result + smoke;
        result = 31 * result + drink;
        result = 31 * result + pet;
        result = 31 * result + maxDistance;
        return result;
    }

    public int getMaxWeight()
    {
        return maxWeight;
    }

    public UserFilterEvent setMinWeight(int weight)
    {
        this.minWeight = weight;
        return this;
    }

    public int getMinWeight()
    {
        return minWeight;
    }

    public UserFilterEvent setSmoke(int smoke)
    {
        this.smoke = smoke;
        return this;
    }

    public int getSmoke()
    {
        return smoke;
    }

    public UserFilterEvent setDrink(int drink)
    {
        this.drink = drink;
        return this;
    }

    public int getDrink()
    {
        return drink;
    }

    public UserFilterEvent setPet(int pet)
    {
        this.pet = pet;
        return this;
    }

    public int getPet()
    {
        return pet;
    }

    public UserFilterEvent setMaxDistance(int maxDistance)
    {
        this.maxDistance = maxDistance;
        return this;
    }

    public int getMaxDistance()
    {
        return maxDistance;
    }

    /**
     * Appends only the active criteria. A range bound is sent when it is set and max is greater
     * than min, even if the other bound is -1. For example, minHeight -1 with maxHeight 180 sends
     * only maxHeight=180, while minHeight 150 with maxHeight -1 sends nothing, because -1 is not
     * greater than 150.
     */
    @Override
    public void setRequestParam(ArrayList<NameValuePair> params)
    {
        if(maxHeight!=-1&&maxHeight>minHeight)
            params.add(new NameValuePair("maxHeight",maxHeight));
        if(minHeight!=-1&&maxHeight>minHeight)
            params.add(new NameValuePair("minHeight",minHeight));
        if(maxWeight!=-1&&maxWeight>minWeight)
            params.add(new NameValuePair("maxWeight",maxWeight));
        if(minWeight!=-1&&maxWeight>minWeight)
            params.add(new NameValuePair("minWeight",minWeight));
        if(maxAge != -1 && maxAge > minAge)
            params.add(new NameValuePair("maxAge", maxAge));
        if(minAge != -1 && maxAge>minAge )
            params.add(new NameValuePair("minAge",minAge));
        // As in describe, income is sent for any value but -1, while the categorical codes need a
        // value of zero or more.
        if(income != -1)
            params.add(new NameValuePair("income",income));
        if(constellation>=0)
            params.add(new NameValuePair("constellation",constellation));
        if(degree>=0)
            params.add(new NameValuePair("degree",degree));
        if(smoke >= 0)
            params.add(new NameValuePair("smoke",smoke));
        if(drink >= 0)
            params.add(new NameValuePair("drink",drink));
        if(pet >= 0)
            params.add(new NameValuePair("pet",pet));
        // The 300 default is never sent; a value of 100 sends maxDistance=100.
        if(maxDistance >= 0 && maxDistance != 300)
            params.add(new NameValuePair("maxDistance", maxDistance));
    }

    /**
     * Lists every field except maxDistance.
     */
    @Override
    public String toString()
    {
        return "UserFilterEvent{" +
                "maxAge=" + maxAge +
                ", minAge=" + minAge +
                ", maxHeight=" + maxHeight +
                ", minHeight=" + minHeight +
                ", maxWeight=" + maxWeight +
                ", minWeight=" + minWeight +
                ", income=" + income +
                ", constellation=" + constellation +
                ", degree=" + degree +
                ", smoke=" + smoke +
                ", drink=" + drink +
                ", pet=" + pet +
                '}';
    }
}
